/*
 * Stand-in for the maker's query helper of com.edm.internal, which is not served anywhere: runs the
 * program's SQL over JDBC against the database named in platform.properties, and passes each row
 * through JSON into a map, as the program expects.
 */
package com.edm.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.slf4j.Logger;

public class JsonToMapConveter {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = JsonToMapConveter.class.getClassLoader().getResourceAsStream("platform.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Dates go out as text such as "Mon, 07 Dec 2026 06:19:56 GMT".
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        MAPPER.setDateFormat(format);
    }

    /**
     * Runs a query and returns one map a row, keyed by column label. A label that comes again in
     * the same row is kept under its table alias and the label, such as "t1.bdi_attrib_422".
     */
    public static List<Map<String, Object>> getQueryResult(Logger jdbcLogger, Logger fileLogger, int task_id,
            int attemptNo, int step, String description, String sql, LinkedHashMap<Integer, Object> params,
            int serviceId) throws JsonProcessingException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params);
                ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String label = meta.getColumnLabel(i);
                    row.put(row.containsKey(label) ? meta.getTableName(i) + "." + label : label, rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            throw failed(fileLogger, task_id, step, description, e);
        }
        return MAPPER.readValue(MAPPER.writeValueAsString(rows), new TypeReference<List<Map<String, Object>>>() {});
    }

    /** Runs an update. */
    public static void execUpdateSQL(Logger jdbcLogger, Logger fileLogger, int task_id, int attemptNo, int step,
            String description, String sql, LinkedHashMap<Integer, Object> params, int serviceId) {
        try (Connection conn = connect(); PreparedStatement ps = prepare(conn, sql, params)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw failed(fileLogger, task_id, step, description, e);
        }
    }

    /** Records the end of a task on its bdi_tbl_34 row: 100 for "Success", else 25 and the message. */
    public static void updateTaskDetails(Logger fileLogger, String status, int task_id, String taskType,
            String message, int serviceId) {
        LinkedHashMap<Integer, Object> params = new LinkedHashMap<>();
        String sql = "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=100 where bdi_attrib_560=?";
        if (!"Success".equals(status)) {
            sql = "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=25, bdi_attrib_572=? where bdi_attrib_560=?";
            params.put(1, message);
        }
        params.put(params.size() + 1, task_id);
        execUpdateSQL(null, fileLogger, task_id, 0, 0, "Updating task details", sql, params, serviceId);
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(SETTINGS.getProperty("DB_URL"), SETTINGS.getProperty("DB_USER"),
                SETTINGS.getProperty("DB_PASSWORD"));
    }

    /** Binds each parameter by its index. */
    private static PreparedStatement prepare(Connection conn, String sql, LinkedHashMap<Integer, Object> params)
            throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        if (params != null) {
            for (Map.Entry<Integer, Object> param : params.entrySet()) {
                ps.setObject(param.getKey(), param.getValue());
            }
        }
        return ps;
    }

    private static RuntimeException failed(Logger fileLogger, int task_id, int step, String description,
            SQLException e) {
        fileLogger.error(task_id + "," + step + "," + description + ": " + e.getMessage());
        return new RuntimeException(e.getMessage(), e);
    }
}
