// Stand-in for the persistence framework: runs SQL over JDBC.
package com.adventnet.persistence;

import com.adventnet.ds.query.SelectQuery;

import java.sql.*;
import java.util.*;

import org.h2.jdbcx.JdbcConnectionPool;

public class DataAccess {
    private static final JdbcConnectionPool POOL = JdbcConnectionPool.create(System.getProperty("ads.db.url", "jdbc:h2:mem:ads;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'"), "", "");

    public static DataObject get(SelectQuery query) throws SQLException {
        List<Object> params = new ArrayList<>();
        return get(query.toSQL(params), params.toArray());
    }

    public static DataObject get(String sql, Object... params) throws SQLException {
        try (Connection connection = POOL.getConnection()) {
            ResultSet result = prepare(connection, sql, params).executeQuery();
            ResultSetMetaData meta = result.getMetaData();
            DataObject dataObject = new DataObject();
            while (result.next()) {
                Map<String, Row> rows = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    rows.computeIfAbsent(meta.getTableName(i), table -> new Row()).put(meta.getColumnLabel(i), result.getObject(i));
                }
                rows.forEach((table, row) -> dataObject.rows.computeIfAbsent(table, t -> new LinkedHashSet<>()).add(row));
            }
            return dataObject;
        }
    }

    public static int update(String sql, Object... params) throws SQLException {
        try (Connection connection = POOL.getConnection()) {
            return prepare(connection, sql, params).executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
