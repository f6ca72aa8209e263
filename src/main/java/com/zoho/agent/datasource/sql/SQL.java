/*
 * Talks to a JDBC database described by an SQLCredential: it lists databases and tables, and runs
 * a validated SELECT whose result is written to a CSV file for upload, to a JSON array or to a CSV
 * string. Each public operation opens a connection into the conn field, executeQuery leaves stmt
 * and rs in fields that the writers then read, and closeConnection in a finally block releases all
 * three, so calls on one instance must not overlap. Subclasses adapt it to a database through
 * protected hooks, and connection failures are mapped to ZRAgentException codes.
 */
package com.zoho.agent.datasource.sql;

import com.mysql.jdbc.CommunicationsException;
import com.zoho.agent.CommunicationUtil.ZRAgentCommunicationUtil;
import com.zoho.agent.credential.ZRCredential;
import com.zoho.agent.csv.FileUtil;
import com.zoho.agent.csv.UploadCSVFile;
import com.zoho.agent.datasource.constants.ZROPDSConstants;
import com.zoho.agent.datasource.intrface.AbstractDataSource;
import com.zoho.agent.datasource.sql.credential.SQLCredential;
import com.zoho.agent.datasource.sql.util.CSVUtil;
import com.zoho.agent.datasource.sql.util.CSVWriter;
import com.zoho.agent.datasource.sql.util.SQLUtil;
import com.zoho.agent.datasource.sql.util.SelectQuery;
import com.zoho.agent.exception.ZRAgentException;

import java.io.File;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQL extends AbstractDataSource {
    /**
     * Set by executeQuery or getDatabases and read by writeResultSetIntoCSV, which cancels it on a
     * write timeout.
     */
    private Statement stmt = null;
    private ResultSet rs = null;
    private Connection conn = null;
    private SQLCredential sqlCred = null;

    public SQL(SQLCredential sqlCredential) {
        super(ZROPDSConstants.DsType.SQL);
        sqlCred = sqlCredential;
    }

    public final List<String> getDatabases() throws Exception {
        List<String> dbNames = new ArrayList<String>();
        try {
            conn = getConnection(getDbJdbcUrl());
            String dbsRetrievalQuery = getDBsretrievalQuery();
            // With no subclass query, database names come from the catalog metadata; a subclass
            // that overrides getDBsretrievalQuery must also override getDBColumnName to name the
            // result column.
            if (dbsRetrievalQuery == null || dbsRetrievalQuery.isEmpty()) {
                DatabaseMetaData dbMetaData = conn.getMetaData();
                rs = dbMetaData.getCatalogs();
                while (rs.next()) {
                    dbNames.add(rs.getString("TABLE_CAT"));
                }
            } else {
                stmt = conn.createStatement();
                rs = stmt.executeQuery(dbsRetrievalQuery);
                while (rs.next()) {
                    dbNames.add(rs.getString(getDBColumnName()));
                }
            }
        } catch (ZRAgentException zrex) {
            throw zrex;
        } catch (Exception e) {
            throw e;
        } finally {
            closeConnection();
        }

        return dbNames;
    }

    public final JSONArray getTables(String databaseName) throws Exception {
        JSONArray tableswithSchemaArr = new JSONArray();
        try {
            conn = getConnection(getJdbcUrl());
            DatabaseMetaData dbMetaData = conn.getMetaData();

            SQLCredential sqlCre = getSQLCredential();
            Boolean isSchemaReq = sqlCre.getSchemaReq();
            String[] typeArgs = sqlCre.getTypeArgs();
            String catalog = null;
            String schemaPattern = null;
            final String tableNamePattern = null;
            // The schema pattern is the upper-cased user name, replaced by the database name when
            // that flag is also set; the catalog is the upper-cased database name, so databaseName
            // must be non-null when that flag is set.
            if (sqlCre.sendUserNameForTableList()) {
                schemaPattern = sqlCre.getUserName().toUpperCase();
            }
            if (sqlCre.sendDbNameAsSchemaPatternForTableList()) {
                schemaPattern = databaseName;
            }
            if (sqlCre.sendDbNameAsCatalogTableList()) {
                catalog = databaseName.toUpperCase();
            }
            // typeArgs limits the table types and the null table pattern matches every name; each
            // row becomes {"SCH_NAME", "TBL_NAME"}, with the schema only when the credential asks
            // for it.
            rs = dbMetaData.getTables(catalog, schemaPattern, tableNamePattern, typeArgs);
            while (rs.next()) {
                JSONObject tablewithSchema = new JSONObject();
                if (isSchemaReq) {
                    tablewithSchema.put("SCH_NAME", rs.getString("TABLE_SCHEM"));
                }
                tablewithSchema.put("TBL_NAME", rs.getString("TABLE_NAME"));
                tableswithSchemaArr.put(tablewithSchema);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            closeConnection();
        }
        return tableswithSchemaArr;
    }

    public UploadCSVFile writeTableDataIntoCSV(String tableName, String schemaName, String databaseName,
            String fileName, ZRCredential zrCredential) throws Exception {
        String query = getSelectQueryForTableName(tableName, schemaName);
        return writeQueryResultSetIntoCSV(query, databaseName, fileName, zrCredential);
    }

    public final UploadCSVFile writeQueryResultSetIntoCSV(String query, String databaseName, String fileName,
            ZRCredential zrCredential) throws Exception {
        try {
            conn = getConnection(getJdbcUrl());
            executeQuery(query, ZRAgentCommunicationUtil.getQueryTimeOut());
            File fileObj = FileUtil.getCSVFileObject(fileName);
            // closeConnection runs only after the CSV is fully written, because the writer reads
            // the open result set.
            return writeResultSetIntoCSV(fileObj, ZRAgentCommunicationUtil.getFileWriteTimeOut(), zrCredential);
        } finally {
            closeConnection();
        }
    }

    public final JSONArray writeQueryResultSetIntoJsonArr(String query, String databaseName) throws Exception {
        try {
            conn = getConnection(getJdbcUrl());
            executeQuery(query, ZRAgentCommunicationUtil.getQueryTimeOut());
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int colCount = SQLUtil.getColCountFromRS(rs);
            JSONArray jsonArray = new JSONArray();
            // Each row becomes an object keyed by column label with SQL NULL written as "", and a
            // repeated label keeps the last column's value.
            if (rs.next()) {
                do {
                    JSONObject colObject = new JSONObject();
                    for (int i = 1; i <= colCount; i++) {
                        String label = rsMetaData.getColumnLabel(i);
                        colObject.put(label, rs.getString(i) != null ? rs.getString(i) : "");
                    }
                    jsonArray.put(colObject);
                } while (rs.next());
            } else {
                // With no rows, a single object with every label set to "" is returned, so a query
                // on columns a and b yields [{"a":"","b":""}] and callers still see the column
                // names.
                JSONObject singleColObject = new JSONObject();
                for (int i = 1; i <= colCount; i++) {
                    singleColObject.put(rsMetaData.getColumnLabel(i), "");
                }
                jsonArray.put(singleColObject);
            }
            return jsonArray;
        } finally {
            closeConnection();
        }
    }

    public final String writeQueryResultSetIntoString(String query) throws Exception {
        try {
            conn = getConnection(getJdbcUrl());
            executeQuery(query, ZRAgentCommunicationUtil.getQueryTimeOut());
            return CSVWriter.createCSVString(rs, CSVUtil.getDefaultProps());
        } finally {
            closeConnection();
        }
    }

    private final void executeQuery(String query, long queryTimeout) throws Exception {
        // Validation runs before any statement is created, so a rejected query never reaches the
        // database.
        SQLUtil.validateSelectQuery(query);
        try {
            // If a driver refuses to turn auto-commit off, the error is only printed and the query
            // still runs.
            conn.setAutoCommit(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        stmt = conn.createStatement();
        // The fetch size defaults to the credential's minimum fetch size and can be changed by
        // subclasses.
        stmt.setFetchSize(getResultSetFetchSize());
        rs = SelectQuery.executeQuery(stmt, query, queryTimeout);
    }

    private final UploadCSVFile writeResultSetIntoCSV(File fileObj, long fileWriteTimeout, ZRCredential zrCredential) throws Exception {
        UploadCSVFile uploadCsvFile = new UploadCSVFile(zrCredential);
        try {
            // Requires executeQuery to have set rs; the date format sent with the upload depends
            // on whether any written column had a date type.
            CSVWriter csvWriter = CSVWriter.createCSV(fileObj, rs, CSVUtil.getDefaultProps(), fileWriteTimeout);
            uploadCsvFile.setFile(fileObj);
            if (csvWriter.isColHasDateType()) {
                uploadCsvFile.setOverriddenParams("ZOHO_DATE_FORMAT", "dddd/MM/yyyy HH:mm:ss");
            } else {
                uploadCsvFile.setOverriddenParams("ZOHO_DATE_FORMAT", "Milli");
            }
        } catch (ZRAgentException e) {
            // On the scheduled fetch timeout, the still-running statement is cancelled before the
            // error is rethrown.
            if (e.getMessage() != null && DATA_FETCH_SCHEDULE_TIMEOUT_ERROR.equals(e.getMessage())) {
                stmt.cancel();
            }
            throw e;
        } catch (Exception ex) {
            throw ex;
        }
        return uploadCsvFile;
    }

    private final Connection getConnection(String jdbcUrl) throws Exception {
        Connection conn = null;
        String driverClassName = getDriverClassName();
        // Loading the class lets the driver register with DriverManager before getConnection is
        // called.
        Class.forName(driverClassName);
        try {
            // Sets a 30-second login timeout that applies JVM-wide through DriverManager; a
            // failure to set it is ignored.
            DriverManager.setLoginTimeout(30);
        } catch (Exception ex) {
        }
        try {
            conn = DriverManager.getConnection(jdbcUrl, getConnectionProps());
        } catch (SQLException ex) {
            // sqlExceptionDuringConnection always throws, so this method returns only a connection
            // that was actually opened.
            sqlExceptionDuringConnection(ex);
        }
        return conn;
    }

    /**
     * Closes in the order rs, stmt, conn and discards close errors, so they never replace the
     * caller's result or exception.
     */
    private final void closeConnection() {
        try {
            if (rs != null)
                rs.close();
            if (stmt != null)
                stmt.close();
            if (conn != null)
                conn.close();
        } catch (Exception ex) {
        }
    }

    private final Properties getConnectionProps() {
        Properties connectionProps = new Properties();
        connectionProps.put("user", getSQLCredential().getUserName());
        // The password is omitted when null or empty; additional properties are merged last and
        // can override user or password.
        if (getSQLCredential().getPassword() != null && !getSQLCredential().getPassword().isEmpty()) {
            connectionProps.put("password", getSQLCredential().getPassword());
        }
        Properties additionalConnectionProps = getAdditionalConnectionProps();
        if (additionalConnectionProps != null && !additionalConnectionProps.isEmpty()) {
            connectionProps.putAll(additionalConnectionProps);
        }
        return connectionProps;
    }

    private final void sqlExceptionDuringConnection(SQLException sqlEx) {
        // Runs before the cause chain is examined and can end the method early only by throwing.
        handleSQLExceptionDuringConnection(sqlEx);
        String errMsg = null;
        Throwable th = sqlEx;
        // Walks the cause chain and stops at the first recognised type whose message matches. An
        // SQLException caused by ConnectException("Connection refused") becomes
        // DB_CONN_ERR_CONN_REFUSED with the SQLException's message as its argument, while a
        // ConnectException with any other message moves on to the next cause.
        while (th != null) {
            errMsg = th.getMessage();
            if (th instanceof UnknownHostException) {
                throw new ZRAgentException(UNKNOWN_DBHOST_ERROR);
            } else if (th instanceof ConnectException) {
                if (errMsg.equalsIgnoreCase("Connection refused")) {
                    throw new ZRAgentException(DB_CONN_ERR_CONN_REFUSED, new Object[] { sqlEx.getMessage() }, sqlEx);
                } else if (errMsg.equalsIgnoreCase("Connection timed out")) {
                    throw new ZRAgentException(DB_CONN_ERR_CONN_TIMEOUT, new Object[] { sqlEx.getMessage() }, sqlEx);
                }
            } else if (th instanceof NoRouteToHostException) {
                if (errMsg.equalsIgnoreCase("No route to host")) {
                    throw new ZRAgentException(DB_CONN_ERR_NOROUTETOHOST, new Object[] { sqlEx.getMessage() }, sqlEx);
                }
            } else if (th instanceof SocketTimeoutException) {
                if (errMsg.equalsIgnoreCase("connect timed out")) {
                    throw new ZRAgentException(DB_CONN_ERR_SOCK_TIMEOUT, new Object[] { sqlEx.getMessage() }, sqlEx);
                }
            } else if (th instanceof CommunicationsException) {
                throw new ZRAgentException(CONNECTION_ESTABLISH_ERROR_GENERAL);
            } else if (th instanceof SQLTimeoutException) {
                throw new ZRAgentException(DB_CONN_ERR_CONN_TIMEOUT);
            }
            th = th.getCause();
        }
        // Reached only when no cause matched; keeps the original message and exception.
        throw new ZRAgentException(CONNECTION_ESTABLISH_ERROR, new Object[] { sqlEx.getMessage() }, sqlEx);
    }

    public String getDBType() {
        return sqlCred.getDbtype();
    }

    /**
     * Empty by default; an override sees every connection SQLException before the generic mapping.
     */
    protected void handleSQLExceptionDuringConnection(SQLException ex) {
    }

    /**
     * Used only for listing databases; defaults to the normal JDBC URL.
     */
    protected String getDbJdbcUrl() {
        return getJdbcUrl();
    }

    protected Properties getAdditionalConnectionProps() {
        return null;
    }

    protected String getDBsretrievalQuery() {
        return null;
    }

    protected String getDBColumnName() {
        return null;
    }

    protected int getResultSetFetchSize() {
        return sqlCred.getMinFetchSize();
    }

    protected boolean isDBUserNameRequiredToRetrieveTables() {
        return sqlCred.isUserNameRequiredToGetTables();
    }

    public String getSelectQueryForTableName(String tableName, String schemaname) throws Exception {
        // A QUERYTOEXECUTE entry in the credential's database-type JSON replaces the whole query
        // and ignores both names.
        if (sqlCred.getDbtypeJson().has("QUERYTOEXECUTE")) {
            return sqlCred.getDbtypeJson().getString("QUERYTOEXECUTE");
        } else if (schemaname == null) {
            // Placeholders are literal text and every occurrence is replaced; for example, "SELECT
            // * FROM <SCHEMANAME>.<TABLENAME>" with schema s and table t gives "SELECT * FROM
            // s.t".
            return sqlCred.getSelectQuery().replace("<TABLENAME>", tableName);
        }
        String query = sqlCred.getSelectQueryWithSchema();
        query = query.replace("<TABLENAME>", tableName);
        query = query.replace("<SCHEMANAME>", schemaname);
        return query;
    }

    protected SQLCredential getSQLCredential() {
        return sqlCred;
    }

    /**
     * Works like getSelectQueryForTableName but uses the credential's sample-query templates.
     */
    public String getSampleSelectQueryForTableName(String tableName, String schemaname) throws Exception {
        if (sqlCred.getDbtypeJson().has("QUERYTOEXECUTE")) {
            return sqlCred.getDbtypeJson().getString("QUERYTOEXECUTE");
        } else if (schemaname == null) {
            return sqlCred.getSampleQuery().replace("<TABLENAME>", tableName);
        }
        String query = sqlCred.getSampleQueryWithSchema();
        query = query.replace("<TABLENAME>", tableName);
        query = query.replace("<SCHEMANAME>", schemaname);
        return query;
    }

    protected String getDriverClassName() {
        return sqlCred.getDriverClassName();
    }

    protected String getJdbcUrl() {
        return sqlCred.getJDBCUrl();
    }
}
