// The backend stand-in: its in-memory H2 database, made from /schema.sql and /seed.sql on the class path.
package standin;

import org.h2.tools.RunScript;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs SQL with parameters. Rows come back as maps keyed by the column labels, so a query that
 * names its columns as the app's bean fields (AS "ScheduleID") gives the reply's JSON directly.
 */
public class Db {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private final Connection conn;

    Db() throws Exception {
        // The driver is called directly: DriverManager may not see it from a test's sandbox class loader.
        conn = new org.h2.Driver().connect("jdbc:h2:mem:standin" + COUNT.incrementAndGet(), new Properties());
        // the server keeps the app's time zone (MyApplication.setDefTimeZoneAndLocale), as a real one in China would
        conn.createStatement().execute("SET TIME ZONE 'Asia/Shanghai'");
        // schema and seed, then each area's own tables and data, where the area has any
        for (String script : new String[]{"/schema.sql", "/seed.sql", "/notices.sql", "/checkin.sql", "/userinfo.sql",
                "/schedules.sql", "/records.sql", "/leave.sql", "/events.sql", "/regional.sql"}) {
            if (Db.class.getResource(script) == null) {
                continue;
            }
            try (Reader in = new InputStreamReader(Db.class.getResourceAsStream(script), StandardCharsets.UTF_8)) {
                RunScript.execute(conn, in);
            }
        }
    }

    public synchronized List<Map<String, Object>> rows(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> list = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                list.add(row);
            }
            return list;
        }
    }

    /** The first row, or null when there is none. */
    public Map<String, Object> row(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> list = rows(sql, args);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first column of the first row as text, or null when there is no row or it is NULL. */
    public String value(String sql, Object... args) throws SQLException {
        Map<String, Object> row = row(sql, args);
        Object v = row == null ? null : row.values().iterator().next();
        return v == null ? null : v.toString();
    }

    /** Runs an INSERT, UPDATE or DELETE; returns the number of rows it changed. */
    public synchronized int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args)) {
            return st.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }

    void close() {
        try {
            conn.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
