/*
 * Bridges logging calls from the JavaScript side to KonyLoggerCore, converting Hashtable
 * configuration into logger and persister config objects. Constructing an instance makes sure
 * LoggerGlobals has an application context, installs a default file persister config, and records
 * the logger name used by the instance log methods. The configuration, level, persister, listener
 * and request-parameter methods are static and act on KonyLoggerCore's shared state, so a config
 * passed to one constructor applies to every logger. Most methods catch failures themselves and
 * report them through LoggerUtils or a printed trace instead of throwing.
 */
package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LogUtils.LogLevelUtils;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LogUtils.PersisterUtils;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public final class KonyJSFacade
{

	/**
	 * Passed as the logger name to every KonyLoggerCore log call this instance makes.
	 */
	private String _loggername;

	public KonyJSFacade (String loggername, Hashtable<Object, Object> jsConfig)
	{
		// Base setup runs first, then the static setConfig replaces the global configuration. A
		// later construction with another config overrides this one.
		this(loggername);
		setConfig(jsConfig);
	}

	public KonyJSFacade (String loggername)
	{			
		this();
		this._loggername = loggername;
	}

	private KonyJSFacade ()
	{
		// A context set earlier, for example by setContext, is kept; only a missing one is filled
		// from KonyMain.
		if(LoggerGlobals.getAppContext() == null)
			LoggerGlobals.setAppContext(KonyMain.getAppContext());
		// Each construction passes a new default FilePersistorConfig to KonyNativeFacade.
		KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
	}

	public static void setConfig(Hashtable<Object, Object> config)
	{
		try
		{
			// The main config is applied before the persister list. If that conversion throws, the
			// list is skipped and the exception is handled below.
			KonyLoggerCore.setConfig( JSFacadeToCustomClassConverters.getLoggerConfig(config));
			LoggerUtils.log("Logger Config Setting Done");
			if( config!=null && config.get(LoggerConstants.PERSISTOR_LIST)!=null )
			{
				// PERSISTOR_LIST is cast to a Vector of Hashtables and each entry is applied in
				// order. setPersisterConfig catches its own conversion failures, so later entries
				// are still applied.
				@SuppressWarnings("unchecked")
				Vector<Hashtable<Object, Object>> persisterVector = (Vector<Hashtable<Object, Object>>)config.get(LoggerConstants.PERSISTOR_LIST);
				for(Hashtable<Object, Object> persisterConfig : persisterVector)
					setPersisterConfig(persisterConfig);
				
			}
		}
		catch( LoggerException loggersException)
		{
			LoggerUtils.handleException(loggersException);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	public static void setPersisterConfig(Hashtable<Object, Object> persisterConfig)
	{
		// A null config is ignored silently.
		if( persisterConfig!=null)
		{
			try
			{
				KonyLoggerCore.setPersisterConfig(JSFacadeToCustomClassConverters.getPersistorConfig(persisterConfig));
				
				LoggerUtils.log("Persister Config Setting Done");								
			}
			catch( LoggerException loggersException)
			{
				LoggerUtils.handleException(loggersException);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}		
	}

	public static void activatePersistors(int persisterActivationCode)
	{
		try
		{
			// Codes that PersisterUtils rejects are ignored without any error.
			if(PersisterUtils.isValidActivationDeactivationCode(persisterActivationCode))
				KonyLoggerCore.activatePersistor(persisterActivationCode);
		}
		catch( LoggerException loggersException)
		{
			LoggerUtils.handleException(loggersException);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


	}	

	public static void deactivatePersistors(int persisterDeactivationCode)
	{
		try
		{
			if(PersisterUtils.isValidActivationDeactivationCode(persisterDeactivationCode))
				KonyLoggerCore.deactivatePersistor(persisterDeactivationCode);
		}
		catch( LoggerException loggersException)
		{
			LoggerUtils.handleException(loggersException);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void setLogLevel(int level)
	{
		try
		{
			// An invalid level makes validateAndGet throw, which is handled here. Only
			// LoggerException is caught, so other exceptions reach the caller.
			KonyLoggerCore.setLogLevel(LogLevelUtils.validateAndGet(level));
			LoggerUtils.log("LogLevel set  to "+level);			
		}
		catch( LoggerException loggersException)
		{
			LoggerUtils.handleException(loggersException);
		}	
	}

	public static int getLogLevel()
	{
		// Reads the core field directly, with no validation or locking.
		return KonyLoggerCore.logLevel;
	}

	public static void setClaimsToken(String token)
	{
		// A null or empty token is ignored and leaves the current token in place.
		if( token!=null && !token.isEmpty())
		{		
				try
				{
					KonyLoggerCore.setClaimsToken(token);
				}
				catch( LoggerException loggersException)
				{
					LoggerUtils.handleException(loggersException);
				}
			
		}
	}

	public void logTrace(Hashtable<Object, Object> logDict)
	{
		// The level check comes first, so a filtered-out call returns before the dictionary is
		// changed.
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.TRACE)) return;
		try
		{
			updateDictionary(logDict);
			KonyLoggerCore.logTrace(_loggername, logDict);
		}
		catch( Throwable e)
		{
			// Any Throwable, including one from a null dictionary, is reduced to a fixed console
			// message, so the caller never sees a failure.
			System.out.println("Exception in [KonyJSFacade] [logTrace]");
		}
	}

	public void logPerf(Hashtable<Object, Object> logDict)
	{
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.PERF)) return;
		try
		{
			updateDictionary(logDict);
			KonyLoggerCore.logPerf(_loggername, logDict);
		}
		catch( Throwable e)
		{
			System.out.println("Exception in [KonyJSFacade] [logPerf]");
		}
	}

	public void logWarning(Hashtable<Object, Object> logDict)
	{
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.WARN)) return;
		try
		{
			updateDictionary(logDict);
			KonyLoggerCore.logWarning(_loggername, logDict);
		}
		catch( Throwable e)
		{
			System.out.println("Exception in [KonyJSFacade] [logWarning]");
		}
	}

	public void logError(Hashtable<Object, Object> logDict)
	{    
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.ERROR)) return;
		try
		{
			updateDictionary(logDict);
			KonyLoggerCore.logError(_loggername, logDict);
		}
		catch( Throwable e)
		{
			System.out.println("Exception in [KonyJSFacade] [logError]");
		}
	}

	public void logFatal(Hashtable<Object, Object> logDict)
	{    
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.FATAL)) return;
		try
		{
			updateDictionary(logDict);
			KonyLoggerCore.logFatal(_loggername, logDict);
		}
		catch( Throwable e)
		{
			System.out.println("Exception in [KonyJSFacade] [logFatal]");
		}
	}

	public void logDebug(Hashtable<Object, Object> logDict)
	{
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.DEBUG)) return;
		try
		{
			updateDictionary(logDict);
			KonyLoggerCore.logDebug(_loggername, logDict);
		}
		catch( LoggerException loggersException)
		{
			// Only LoggerException is handled here. logTrace, logPerf, logWarning, logError and
			// logFatal catch every Throwable, but other exceptions raised here reach the caller.
			LoggerUtils.handleException(loggersException);
		}
	}

	public void logInfo(Hashtable<Object, Object> logDict)
	{
		if(!KonyLoggerCore.logLevelsCheck(LogLevel.INFO)) return;
		try
		{
			updateDictionary(logDict);
			KonyLoggerCore.logInfo(_loggername, logDict);
		}
		catch( LoggerException loggersException)
		{
			// As in logDebug, only LoggerException is handled.
			LoggerUtils.handleException(loggersException);
		}
	}

	public static void flush()
	{		
		try
		{	
			// Every Throwable from the core flush is swallowed after a console message.
			KonyLoggerCore.flush();
		}
		catch( Throwable e)
		{
			System.out.println("Exception in [KonyJSFacade] [flush]");
		}		
	}
	
	public static void setContext(Context context) {
		// Unlike the constructor, this replaces the context unconditionally. It then installs a
		// new default file persister config.
		LoggerGlobals.setAppContext(context);
		KonyNativeFacade.setPersisterConfig(new FilePersistorConfig());
	}


	public static void subscribeLogListener(Function logListenerFunction)
	{
		try
		{
			KonyLoggerCore.subscribeJSLogListener(logListenerFunction);			
		}
		catch( LoggerException loggersException)
		{
			LoggerUtils.handleException(loggersException);
		}		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void unsubscribeLogListener()
	{
		try
		{
			KonyLoggerCore.unsubscribeJSLogListener();			
		}
		catch( LoggerException loggersException)
		{
			LoggerUtils.handleException(loggersException);
		}		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void updateDictionary(Hashtable<Object,Object> logDictionary)
	{		
		// Changes the caller's dictionary in place, overwriting any existing thread-info entry
		// with "JSThread" before the dictionary is handed to the core.
		logDictionary.put(LoggerConstants.LOG_FORMAT_THREAD_INFO, "JSThread");
		
	}

	public static void setGlobalRequestParam(String identifier, String requestParamKey, String requestParamValue)
	{
		try
		{
			// The identifier is this method's first parameter but the core call's last argument.
			KonyLoggerCore.setGlobalRequestParam(requestParamKey, requestParamValue, identifier);
		}
		catch(Exception e)
		{
			LoggerUtils.log("Error in setGlobalRequestParam : " + e.getMessage());
			e.printStackTrace();			
		}
	}

	public static Map<String,String> getGlobalRequestParams(String identifier)
	{
		try
		{
			return KonyLoggerCore.getGlobalRequestParams(identifier);
		}
		catch(Exception e)
		{
			LoggerUtils.log("Error in getGlobalRequestParams : " + e.getMessage());
			e.printStackTrace();
			// Returns null on any failure, so callers must handle a missing map.
			return null;
		}
	}
	
	public static void removeGlobalRequestParam(String identifier, String requestParamKey)
	{
		try
		{
			KonyLoggerCore.removeGlobalRequestParam(requestParamKey, identifier);
		}
		catch(Exception e)
		{
			LoggerUtils.log("Error in removeGlobalRequestParam : " + e.getMessage());
			e.printStackTrace();			
		}
	}
	
	public static void resetGlobalRequestParams()
	{
		try
		{
			KonyLoggerCore.resetGlobalRequestParams();
		}
		catch(Exception e)
		{
			LoggerUtils.log("Error in resetGlobalRequestParams : " + e.getMessage());
			e.printStackTrace();			
		}
	}
	
}
