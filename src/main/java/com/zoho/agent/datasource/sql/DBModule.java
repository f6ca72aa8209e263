/*
 * Wraps one import module's JSON definition and reads settings from it: the module type (TABLE or
 * QUERY), the import parameters sent with an upload, and the full or sample query to run. The
 * query text either comes straight from QUERYTOEXECUTE or is built by an SQL instance from the
 * table name and an optional schema name.
 */
package com.zoho.agent.datasource.sql;

import com.zoho.agent.constants.DBConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DBModule implements DBConstants {

    private static final String ZOHO = "ZOHO_";

    public enum ModuleType {
		TABLE, QUERY
	}

	public JSONObject jsonObject;

	public DBModule(JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	/**
	 * Writes MODTYPE into the caller's params object itself and keeps that same object, so later
	 * changes to params show up here.
	 */
	public DBModule(ModuleType moduleType, JSONObject params) throws Exception {
		params.put("MODTYPE", moduleType);
		this.jsonObject = params;
	}

	public Long getModuleId() throws Exception
	{
		return jsonObject.getLong("OBJID");
	}

	public String getImportType() throws Exception
	{
		return jsonObject.getString("SCHEDULEIMPORTTYPE");
	}

	public Map<String,String> getImportParams() throws Exception
	{
		Map<String,String> importParams = new HashMap<String,String>();

		// Every key starting with "ZOHO_" is copied as is, and the fixed entries added after the
		// loop replace any copied key of the same name; for example, a stored ZOHO_DATE_FORMAT is
		// overwritten by DATEFORMAT.
		Iterator it = jsonObject.keys();
		while (it.hasNext())
		{
			String key = (String) it.next();
			String value = jsonObject.getString(key);
			if(value != null && key.startsWith(ZOHO))
			{
				importParams.put(key,value);
			}
		}
		if(jsonObject.has("CANADDNEWCOLUMN") && jsonObject.get("CANADDNEWCOLUMN") != null)
		{
			importParams.put("ZOHO_LOCAL_CANADDNEWCOLUMN", jsonObject.getString("CANADDNEWCOLUMN"));
		}
		if(jsonObject.has("FIRSTROWISFIELDS") && jsonObject.get("FIRSTROWISFIELDS") != null)
		{
			importParams.put("ZOHO_LOCAL_FIRSTROWISFIELDS", jsonObject.getString("FIRSTROWISFIELDS"));
		}
		if(jsonObject.has("TABLECONFIG") && jsonObject.get("TABLECONFIG") != null)
		{
			importParams.put("ZOHO_LOCAL_TABLE_CONFIG", jsonObject.getString("TABLECONFIG"));
		}
		// DATEFORMAT and SCHEDULEIMPORTTYPE are required, and getString throws JSONException when
		// either is absent.
		importParams.put("ZOHO_DATE_FORMAT", jsonObject.getString("DATEFORMAT"));
		importParams.put("ZOHO_IMPORT_TYPE", jsonObject.getString("SCHEDULEIMPORTTYPE"));
		// An empty MATCHINGCOLS string is treated like a missing one.
		if(jsonObject.has("MATCHINGCOLS") && jsonObject.get("MATCHINGCOLS") != null && !"".equals(jsonObject.get("MATCHINGCOLS")))
		{
			importParams.put("ZOHO_MATCHING_COLUMNS", jsonObject.getString("MATCHINGCOLS"));
		}
		return importParams;
	}

	private String getTableNameOrCustomQuery() throws Exception
	{
		// A custom query takes precedence over the cloud source table name.
		if (jsonObject.has("QUERYTOEXECUTE"))
		{
			return jsonObject.getString("QUERYTOEXECUTE");
		}
		else
		{
			return jsonObject.getString("CLOUDSOURCETABLENAME");
		}
	}

	private String getSchemaName() throws Exception
	{
		if (jsonObject.has("CLOUDSOURCESCHEMANAME"))
		{
			return jsonObject.getString("CLOUDSOURCESCHEMANAME");
		}
		else
		{
			// A null schema makes SQL choose its schema-less query template.
			return null;
		}
	}

	public String getTableNameInReports()
	{
		try
		{
			if (jsonObject.has("REPORTSTABLENAME"))
			{
				return jsonObject.getString("REPORTSTABLENAME");
			}
			else
			{
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getSelectQuery(SQL sql)  throws Exception
	{
		// MODTYPE must hold a ModuleType name, or valueOf throws IllegalArgumentException; QUERY
		// modules run their stored text unchanged, while TABLE modules get a query built from the
		// credential's template.
		if(DBModule.ModuleType.valueOf(jsonObject.getString("MODTYPE")).equals(DBModule.ModuleType.QUERY))
		{
			return getTableNameOrCustomQuery();
		}
		else
		{
			return sql.getSelectQueryForTableName(getTableNameOrCustomQuery(),getSchemaName());
		}
	}

	public String getSampleQuery(SQL sql) throws  Exception
	{
		if(DBModule.ModuleType.valueOf(jsonObject.getString("MODTYPE")).equals(DBModule.ModuleType.QUERY))
		{
			return getTableNameOrCustomQuery();
		}
		else
		{
			return sql.getSampleSelectQueryForTableName(getTableNameOrCustomQuery(),getSchemaName());
		}
	}

	public JSONObject getJsonObject()
	{
		return jsonObject;
	}
}
