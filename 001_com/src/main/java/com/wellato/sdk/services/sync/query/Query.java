package com.wellato.sdk.services.sync.query;

public interface Query<T> {

    /**
     * Sets the array of columns list to select
     *
     * @param strCols - columns list
     */
    public Query<T> addSelectColumn(String... strCols);

    /**
     * Set the name of the table here
     */
    public Query<T> from(String strTableName);

    public Query<T> SetDistinct(boolean bDistinct);

    public Query<T> addWhereClause(String strCondtion);


    public Query<T> addGroupByColumn(String... strColumns);

    public Query<T> setHavingClause(String strClause);

    public Query<T> addOrderByColumn(String... strColumns);

    public Query<T> addOrderByColumnDescending(String... strColumns);

    public Query<T> setLimit(int nLimit);

    public Query<T> setOffset(int nOffset);

    /**
     * Returns query SQL string
     */
    public String prepareSQL();

    Class<T> getSyncObjectClass();
}
