/*
 * Exposes image filter operations to the scripting layer. The runtime creates one ImageFilter per
 * script object through createInstance, then calls execute with an index into methodNames and
 * params whose first element is that filter. Index 0 passes a table of values to applyFilter, 1
 * fetches the output image and 2 clears the filter. execute returns null in every case except when
 * an output image exists.
 */
package app.recycler;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

import java.util.Map;

public final class FilterLibrary extends JSLibrary {

    /**
     * The order here is the dispatch order in execute: 0 applyFilter, 1 getOutputImage, 2
     * clearFilterData.
     */
    private final static String[] methodNames = { "applyFilter", "getOutputImage", "clearFilterData"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    /**
     * Executes methods of filter object. Implements 'applyFilter',
     * 'getOutputImage' and 'clearFilterData' methods.
     */
    @Override
    public final Object[] execute(final int methodIndex, final Object[] params) {
        final String method = methodNames[methodIndex];
        KonyApplication.getLogger().log(1, "JSFilterLib"," ENTRY  <filter object>."
                        + method);
        Object[] retValue = null;
        ImageFilter imageFilter = null;

        // params[0] must be the filter object itself; null or empty params leave it null, so the
        // call logs and returns null.
        if (params != null && params.length != 0)
            imageFilter = (ImageFilter) params[0];


        if (imageFilter == null) {
            KonyApplication.getLogger()
                            .log(1, "JSFilterLib"," EXIT  kony.filter."
                            + method +"via invalid args where image filter is null" );
            return retValue;
        }

        final Map aValueTable;

        switch (methodIndex) {
        case 0:
            // For applyFilter, params[1] must be a LuaTable, and its backing map is handed
            // directly to the filter.
            aValueTable =((LuaTable) params[1]).map;
            imageFilter.applyFilter(aValueTable);
            KonyApplication.getLogger().log(1, "JSFilterLib"," EXIT  kony.filter."
                            + method);
            break;
        case 1:
            final KonyImage filteredImage = imageFilter.getOutputImage();
            // A null output image gives a null return rather than an array holding null.
            if (filteredImage != null) {
                retValue = new Object[] { filteredImage };
            }
            KonyApplication.getLogger().log(1, "JSFilterLib"," EXIT  kony.filter."
                            + method);
            break;
        case 2:
            imageFilter.clear();
            KonyApplication.getLogger().log(1, "JSFilterLib"," EXIT  kony.filter."
                            + method);
            break;
        }

        return retValue;
    }

    /**
     * Creates new filter object
     */
    @Override
    public final Object createInstance(final Object[] args, final long oid) {
        // The runtime's object id is given to the new filter, and args are not read.
        final Object filterInstance = new ImageFilter(oid);
        return filterInstance;
    }

    @Override
    public final String getNameSpace() {
        return "kony.filter.Filter";
    }

}
