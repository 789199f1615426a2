// Stand-in for Microsoft SQL Server used by this project's tests and start command: listens on 127.0.0.1,
// speaks the part of TDS 7.1 that jTDS 1.3.1 uses and runs each statement on one in-memory H2 database.
import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.sql.*;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.Pattern;

public class SqlServerStandIn implements Runnable {
    static final Charset UCS2 = StandardCharsets.UTF_16LE;
    static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // SQL_Latin1_General_CP1_CI_AS
    static final int PACKET = 4096, MORE = 0x01, ERR = 0x02, COUNT = 0x10;
    static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    static final int TEXT = 0, INT = 1, LONG = 2, DBL = 3, BIN = 4, DATE = 5;
    static final LocalDate EPOCH = LocalDate.of(1900, 1, 1);
    static final Pattern QUALIFIER = Pattern.compile("(?i)\\b\\w+\\.\\.|\\b\\w+\\.dbo\\.|\\bdbo\\.");
    static final Pattern PARAM = Pattern.compile("(?i)@P\\d+\\b");

    public static void main(String[] args) throws Exception {
        ServerSocket ss = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/sqlserver/seed.sql"));
        System.out.println("listening on 127.0.0.1:" + ss.getLocalPort());
        System.out.flush();
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Opens and seeds the H2 store, then accepts clients on a daemon thread; close the socket to stop. */
    public static ServerSocket start(int port, Path seed) throws Exception {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        String url = "jdbc:h2:mem:sqlserver" + ss.getLocalPort() + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE"
                + ";CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";
        String text = Files.readString(seed).replace("${DIR}", seed.toAbsolutePath().getParent().toString())
                .replace("${HOST}", "127.0.0.1:" + ss.getLocalPort());
        try (Connection c = DriverManager.getConnection(url)) {
            org.h2.tools.RunScript.execute(c, new StringReader(text));
        }
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    Thread w = new Thread(new SqlServerStandIn(s, DriverManager.getConnection(url)));
                    w.setDaemon(true);
                    w.start();
                }
            } catch (Exception e) { /* socket closed */ }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    final Socket sock;
    final Connection db;
    final Map<Integer, String> prepared = new HashMap<>();
    int nextHandle = 1, lastDone = -1, on;
    byte[] ob = new byte[8192];
    ByteBuffer in;

    SqlServerStandIn(Socket sock, Connection db) { this.sock = sock; this.db = db; }

    public void run() {
        try (sock; db) {
            DataInputStream is = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            OutputStream os = new BufferedOutputStream(sock.getOutputStream());
            while (true) {
                int type = read(is);
                if (type == 0x10) login();
                else if (type == 0x01) batch(new String(in.array(), UCS2));
                else if (type == 0x03) rpc();
                else if (type == 0x06) done(DONE, 0x20, 0, 0); // attention: acknowledge
                else { error(50000, "Unsupported TDS packet type " + type); done(DONE, ERR, 0, 0); }
                flush(os);
            }
        } catch (EOFException | SocketException e) { // client went away
        } catch (Exception e) { e.printStackTrace(); }
    }

    // ---- packets ----
    int read(DataInputStream is) throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        byte[] h = new byte[8];
        do {
            is.readFully(h);
            byte[] body = new byte[((h[2] & 255) << 8 | (h[3] & 255)) - 8];
            is.readFully(body);
            msg.write(body);
        } while ((h[1] & 1) == 0);
        in = ByteBuffer.wrap(msg.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        return h[0];
    }

    void flush(OutputStream os) throws IOException {
        if (lastDone >= 0) ob[lastDone] &= ~MORE; // the final DONE says "no more"
        for (int off = 0, id = 1; ; id++) {
            int len = Math.min(PACKET - 8, on - off);
            boolean last = off + len == on;
            os.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0, (byte) id, 0});
            os.write(ob, off, len);
            off += len;
            if (last) break;
        }
        os.flush();
        on = 0;
        lastDone = -1;
    }

    void b(int v) { if (on == ob.length) ob = Arrays.copyOf(ob, on * 2); ob[on++] = (byte) v; }
    void s16(int v) { b(v); b(v >> 8); }
    void i32(int v) { s16(v); s16(v >> 16); }
    void i64(long v) { i32((int) v); i32((int) (v >> 32)); }
    void bytes(byte[] x) { for (byte v : x) b(v); }
    void bvar(String s) { b(s.length()); bytes(s.getBytes(UCS2)); }
    void usvar(String s) { s16(s.length()); bytes(s.getBytes(UCS2)); }
    int open(int token) { b(token); s16(0); return on; }
    void close(int p) { ob[p - 2] = (byte) (on - p); ob[p - 1] = (byte) ((on - p) >> 8); }
    void done(int token, int status, int cmd, long count) { b(token); lastDone = on; s16(status | MORE); s16(cmd); i32((int) count); }
    void env(int type, String now, String old) { int p = open(0xE3); b(type); bvar(now); bvar(old); close(p); }
    void status(int v) { b(0x79); i32(v); }

    void error(int number, String message) {
        int p = open(0xAA);
        i32(number); b(1); b(16); usvar(message); bvar("standin"); bvar(""); s16(1);
        close(p);
    }

    void error(SQLException e) {
        // H2 error codes are mapped to a few SQL Server error numbers, and anything else becomes
        // 50000. The numbers and messages a client sees can therefore differ from SQL Server's.
        int n = switch (e.getErrorCode()) {
            case 42102, 42103, 42104, 90079, 90022 -> 208;
            case 42122 -> 207;
            case 42000, 42001 -> 102;
            case 23505 -> 2627;
            case 23502 -> 515;
            case 22001 -> 8152;
            case 22018 -> 245;
            default -> 50000;
        };
        String m = String.valueOf(e.getMessage());
        error(n, m.contains("; SQL statement:") ? m.substring(0, m.indexOf("; SQL statement:")) : m);
    }

    // ---- requests ----
    void login() {
        // Only the database name is read from the login packet. In this stub any user name and
        // password are accepted, unlike SQL Server, which checks them.
        int off = in.getShort(68) & 0xFFFF, len = in.getShort(70) & 0xFFFF;
        env(1, len > 0 ? new String(in.array(), off, len * 2, UCS2) : "master", "master");
        int p = open(0xE3); b(7); b(5); bytes(COLLATION); b(0); close(p);
        p = open(0xAD); b(1); b(0x71); b(0); b(0); b(1); bvar("Microsoft SQL Server"); b(8); b(0); b(0); b(0); close(p);
        env(4, "" + PACKET, "" + PACKET);
        done(DONE, 0, 0, 0);
    }

    void batch(String sql) {
        // In this stub the reply to jTDS's start-up batch is one fixed row holding 38, and no
        // other statement in that batch is run, whereas SQL Server runs the whole batch.
        if (sql.toUpperCase().contains("@@MAX_PRECISION")) { // jTDS's first batch: needs one row
            b(0x81); s16(1); s16(0); s16(0); b(0x26); b(1); bvar("");
            b(0xD1); b(1); b(38);
            done(DONE, COUNT, 0xC1, 1);
            return;
        }
        for (String st : split(rewrite(sql))) exec(st, List.of(), DONE);
        if (lastDone < 0) done(DONE, 0, 0, 0);
    }

    void rpc() {
        do {
            int n = in.getShort() & 0xFFFF, id = n == 0xFFFF ? in.getShort() & 0xFFFF : 0;
            String name = n == 0xFFFF ? null : text(n * 2, UCS2);
            in.getShort(); // option flags
            List<String> names = new ArrayList<>();
            List<Object> vals = new ArrayList<>();
            try {
                while (in.hasRemaining() && (in.get(in.position()) & 255) < 0x80) {
                    names.add(text((in.get() & 255) * 2, UCS2));
                    in.get(); // status
                    vals.add(param());
                }
                if (name != null) procedure(name, names, vals);
                else system(id, vals);
            } catch (Exception e) {
                error(50000, String.valueOf(e.getMessage()));
                done(DONEPROC, ERR, 0, 0);
                return;
            }
        } while (in.hasRemaining() && in.get() != 0); // 0x80 / 0xFF separate batched requests
    }

    void system(int id, List<Object> v) {
        // These ids are the sp_cursor* system procedures. This stub refuses them all with error
        // 16937, whereas SQL Server opens server cursors.
        if (id >= 1 && id <= 9) { // server cursors: refuse, jTDS falls back to a plain forward-only call
            error(16937, "A server cursor cannot be opened on the given statement or statements.");
            done(DONEINPROC, ERR, 0, 0);
            status(1);
            done(DONEPROC, 0, 0, 0);
            return;
        }
        if (id == 11 || id == 13) { // sp_prepare / sp_prepexec: remember the text under a new handle
            int h = nextHandle++;
            prepared.put(h, rewrite((String) v.get(2)));
            b(0xAC); s16(0); bvar(""); b(1); s16(0); s16(0); b(0x26); b(4); b(4); i32(h);
            if (id == 13) exec(prepared.get(h), v.subList(3, v.size()), DONEINPROC);
        } else if (id == 10) { // sp_executesql
            exec(rewrite((String) v.get(0)), v.subList(Math.min(2, v.size()), v.size()), DONEINPROC);
        } else if (id == 12) { // sp_execute
            String sql = prepared.get((Integer) v.get(0));
            if (sql == null) { error(8179, "Could not find prepared statement with handle " + v.get(0) + "."); done(DONEPROC, ERR, 0, 0); return; }
            exec(sql, v.subList(1, v.size()), DONEINPROC);
        } else if (id == 15) { // sp_unprepare
            prepared.remove(v.get(0));
        } else {
            error(2812, "Could not find stored procedure with id " + id + ".");
            done(DONEPROC, ERR, 0, 0);
            return;
        }
        status(0);
        done(DONEPROC, 0, 0, 0);
    }

    void procedure(String name, List<String> names, List<Object> vals) {
        String key = name.replaceAll("[\\[\\]]", "");
        key = key.substring(key.lastIndexOf('.') + 1);
        String[] decl = SqlServerStandInObjects.PROCS.get(key.toLowerCase());
        if (decl == null) { error(2812, "Could not find stored procedure '" + name + "'."); done(DONEPROC, ERR, 0, 0); return; }
        Object[] args = new Object[decl.length];
        for (int i = 0; i < decl.length; i++) {
            for (int j = 0; j < names.size(); j++)
                if (names.get(j).equalsIgnoreCase("@" + decl[i]) || names.get(j).isEmpty() && j == i) args[i] = vals.get(j);
        }
        try {
            Object r = SqlServerStandInObjects.call(db, key, args);
            if (r instanceof ResultSet rs) try (rs) { result(rs, DONEINPROC); }
            else done(DONEINPROC, COUNT, 0xC5, (Integer) r);
            status(0);
            done(DONEPROC, 0, 0, 0);
        } catch (SQLException e) {
            error(e);
            done(DONEPROC, ERR, 0, 0);
        }
    }

    /** Runs one statement on H2 and writes its result or update count, or the error. */
    void exec(String sql, List<Object> params, int token) {
        String u = sql.trim().toUpperCase();
        try {
            // USE and BEGIN TRAN are only acknowledged in this stub: the database is not switched
            // and no transaction starts. Only IMPLICIT_TRANSACTIONS, COMMIT and ROLLBACK change
            // the connection's commit mode. SQL Server does both of those things.
            if (u.startsWith("SET ") || u.startsWith("IF @@TRANCOUNT") || u.startsWith("USE ")
                    || u.startsWith("BEGIN TRAN") || u.startsWith("COMMIT") || u.startsWith("ROLLBACK")) {
                if (u.contains("ROLLBACK") && !db.getAutoCommit()) db.rollback();
                else if (u.contains("COMMIT") && !db.getAutoCommit()) db.commit();
                if (u.contains("IMPLICIT_TRANSACTIONS ON")) db.setAutoCommit(false);
                if (u.contains("IMPLICIT_TRANSACTIONS OFF")) db.setAutoCommit(true);
                done(token, 0, 0, 0);
                return;
            }
        } catch (SQLException e) {
            error(e);
            done(token, ERR, 0, 0);
            return;
        }
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
            if (ps.execute()) try (ResultSet rs = ps.getResultSet()) { result(rs, token); }
            else done(token, COUNT, u.startsWith("INSERT") ? 0xC3 : u.startsWith("DELETE") ? 0xC4 : 0xC5, ps.getUpdateCount());
        } catch (SQLException e) {
            error(e);
            done(token, ERR, 0, 0);
        }
    }

    void result(ResultSet rs, int token) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        int[] kind = new int[n];
        b(0x81); s16(n);
        for (int i = 0; i < n; i++) {
            kind[i] = switch (md.getColumnType(i + 1)) {
                case Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BOOLEAN, Types.BIT -> INT;
                case Types.BIGINT -> LONG;
                case Types.DOUBLE, Types.FLOAT, Types.REAL, Types.DECIMAL, Types.NUMERIC -> DBL;
                case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> BIN;
                case Types.DATE, Types.TIMESTAMP -> DATE;
                default -> TEXT;
            };
            s16(0); s16(1); // user type, flags (nullable)
            switch (kind[i]) {
                case INT -> { b(0x26); b(4); }
                case LONG -> { b(0x26); b(8); }
                case DBL -> { b(0x6D); b(8); }
                case BIN -> { b(0xA5); s16(8000); }
                case DATE -> { b(0x6F); b(8); }
                default -> { b(0xE7); s16(8000); bytes(COLLATION); }
            }
            bvar(md.getColumnLabel(i + 1));
        }
        long rows = 0;
        for (; rs.next(); rows++) {
            b(0xD1);
            for (int i = 0; i < n; i++) value(rs, i + 1, kind[i]);
        }
        done(token, COUNT, 0xC1, rows);
    }

    void value(ResultSet rs, int c, int kind) throws SQLException {
        switch (kind) {
            case INT -> { int v = rs.getInt(c); if (rs.wasNull()) b(0); else { b(4); i32(v); } }
            case LONG -> { long v = rs.getLong(c); if (rs.wasNull()) b(0); else { b(8); i64(v); } }
            case DBL -> { double v = rs.getDouble(c); if (rs.wasNull()) b(0); else { b(8); i64(Double.doubleToLongBits(v)); } }
            case DATE -> {
                Timestamp t = rs.getTimestamp(c);
                if (t == null) { b(0); return; }
                LocalDateTime d = t.toLocalDateTime();
                b(8); i32((int) ChronoUnit.DAYS.between(EPOCH, d.toLocalDate()));
                i32((int) Math.min(25919999, Math.round(d.toLocalTime().toNanoOfDay() * 3e-7)));
            }
            default -> {
                byte[] x = kind == BIN ? rs.getBytes(c) : null;
                // Text values longer than 4000 characters and binary values longer than 8000 bytes
                // are cut short here, where SQL Server would send (max) values whole.
                if (kind != BIN) { String s = rs.getString(c); x = s == null ? null : s.substring(0, Math.min(4000, s.length())).getBytes(UCS2); }
                if (x == null) s16(0xFFFF); else { s16(Math.min(8000, x.length)); for (int i = 0; i < Math.min(8000, x.length); i++) b(x[i]); }
            }
        }
    }

    /** One RPC parameter value (TYPE_INFO then data) as a Java object. */
    Object param() throws IOException {
        int t = in.get() & 255;
        switch (t) {
            case 0x26, 0x68, 0x6D, 0x6F -> { // INTN, BITN, FLTN, DATETIMN
                in.get();
                int n = in.get() & 255;
                if (n == 0) return null;
                if (t == 0x6D) return n == 4 ? (double) in.getFloat() : in.getDouble();
                if (t == 0x6F) {
                    int days = n == 8 ? in.getInt() : in.getShort() & 0xFFFF;
                    long ms = n == 8 ? (in.getInt() & 0xFFFFFFFFL) * 10 / 3 : (in.getShort() & 0xFFFF) * 60000L;
                    return Timestamp.valueOf(EPOCH.plusDays(days).atStartOfDay().plusNanos(ms * 1_000_000));
                }
                long v = n == 1 ? in.get() & 255 : n == 2 ? in.getShort() : n == 4 ? in.getInt() : in.getLong();
                return t == 0x68 ? (Object) (v != 0) : n == 8 ? (Object) v : (Object) (int) v;
            }
            case 0x6A, 0x6C -> { // DECIMALN, NUMERICN
                in.get(); in.get();
                int scale = in.get(), n = in.get() & 255;
                if (n == 0) return null;
                int sign = in.get();
                byte[] m = new byte[n - 1];
                for (int i = m.length - 1; i >= 0; i--) m[i] = in.get();
                BigInteger v = new BigInteger(1, m);
                return new BigDecimal(sign == 1 ? v : v.negate(), scale);
            }
            case 0xA5, 0xAD, 0xA7, 0xAF, 0xE7, 0xEF, 0x63, 0x23, 0x22 -> { // (N)VAR/CHAR, VAR/BINARY, (N)TEXT, IMAGE
                boolean large = t == 0x63 || t == 0x23 || t == 0x22;
                if (large) in.getInt(); else in.getShort();
                if (t != 0xA5 && t != 0xAD && t != 0x22) in.position(in.position() + 5); // collation
                int n = large ? in.getInt() : in.getShort() & 0xFFFF;
                if (n == -1 || !large && n == 0xFFFF) return null;
                if (t == 0xA5 || t == 0xAD || t == 0x22) { byte[] x = new byte[n]; in.get(x); return x; }
                return text(n, t == 0xE7 || t == 0xEF || t == 0x63 ? UCS2 : Charset.forName("windows-1252"));
            }
            default -> throw new IOException("Unsupported parameter type 0x" + Integer.toHexString(t));
        }
    }

    String text(int bytes, Charset cs) {
        String s = new String(in.array(), in.position(), bytes, cs);
        in.position(in.position() + bytes);
        return s;
    }

    // ---- SQL text ----
    /** T-SQL to H2 outside string literals: @Pn to ?, no [ ], no db.dbo. / dbo. / db.. qualifiers. */
    static String rewrite(String sql) {
        StringBuilder sb = new StringBuilder();
        String[] parts = sql.split("'", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append('\'');
            sb.append(i % 2 == 1 ? parts[i] : PARAM.matcher(QUALIFIER.matcher(parts[i].replaceAll("[\\[\\]]", "")).replaceAll("")).replaceAll("?"));
        }
        return sb.toString();
    }

    /** Splits a batch on ';' outside string literals, dropping empty statements. */
    static List<String> split(String sql) {
        List<String> out = new ArrayList<>();
        boolean quoted = false;
        int from = 0;
        for (int i = 0; i <= sql.length(); i++) {
            if (i < sql.length() && sql.charAt(i) == '\'') quoted = !quoted;
            if (i == sql.length() || !quoted && sql.charAt(i) == ';') {
                if (!sql.substring(from, i).isBlank()) out.add(sql.substring(from, i).trim());
                from = i + 1;
            }
        }
        return out;
    }
}
