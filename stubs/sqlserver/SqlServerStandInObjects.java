// Stand-in for Microsoft SQL Server used by this project's tests and start command: the app's table
// functions (CREATE ALIAS in seed.sql) and stored procedures (called by SqlServerStandIn by name) over H2.
import java.sql.*;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static JDBC helpers answer the member, key, voucher and referral calls with plain parameterized
 * SQL, where query leaves its statement to close with the returned ResultSet and update closes its
 * own. call picks a procedure by lower-cased name and reads arguments by position in the PROCS
 * order. saveMember and the memb_refr branch hold the same class lock, so new-id allocation and
 * update-then-insert upserts do not interleave within one JVM.
 */
public class SqlServerStandInObjects {
    static final String MEMBER_COLUMNS = "Cmember, Cname, Cic, Cemail, Ctel1, Cdob, Nsex, Nmarital,"
            + " Nopenpoint + Npoint - ISNULL(Nredeempt, 0) AS Npoint, Cadr, Cpostcd, Cstate, Ccountry, Cadr2, Cpostcd2, Cstate2, Ccountry2";
    static final String MEMBER_FIELDS = "Cname = ?, Cic = ?, Cemail = ?, Cdob = ?, Ctel1 = ?, Nsex = ?, Nmarital = ?, Cadr = ?";
    static final Pattern DMY = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})");

    /** Each procedure's parameters in declaration order (RPC parameters arrive by name). */
    static final Map<String, String[]> PROCS = Map.of(
            "kadria_voucher", "tNbday tCmember tCdate".split(" "),
            "memb_kadria3", ("tCmember tCname tCic tCemail tCdob tCtel1 tNsex tNmarital tCadr tCpostcd tCstate tCcountry"
                    + " tCadr2 tCpostcd2 tCstate2 tCcountry2").split(" "),
            "memb_kadria2", "tCmember tCname tCic tCemail tCdob tCtel1 tNsex tNmarital tCadr tCadr2".split(" "),
            "memb_refr", "tCmember tCurl1 tCurl2 tCurl3".split(" "));

    /** kadria_encrypt(Cmember): one row with the member's 6-digit key; no row for an unknown member. */
    public static ResultSet encrypt(Connection c, String id) throws SQLException {
        return query(c, "SELECT CAST(? AS VARCHAR(6)) AS Ckey FROM member WHERE Cmember = ?", key(id), s(id).trim());
    }

    static String key(String id) {
        return String.format("%06d", Math.floorMod(s(id).trim().hashCode() * 7919L + 104729L, 1000000L));
    }

    /** kadria_member(id, email, -, -, -, -, phone): members matching every non-empty argument. */
    public static ResultSet member(Connection c, String id, String email, String a3, String a4, String a5, String a6,
            String tel) throws SQLException {
        return member2(c, id, email, a3, a4, a5, a6, tel, "");
    }

    /** kadria_member2(id, email, -, -, -, -, phone, ic): as kadria_member, also matching the IC. */
    public static ResultSet member2(Connection c, String id, String email, String a3, String a4, String a5, String a6,
            String tel, String ic) throws SQLException {
        String i = s(id).trim(), e = s(email).trim(), t = s(tel).trim(), n = s(ic).trim();
        return query(c, "SELECT " + MEMBER_COLUMNS + " FROM member WHERE ? AND (? = '' OR Cmember = ?)"
                + " AND (? = '' OR Cemail = ?) AND (? = '' OR Ctel1 = ?) AND (? = '' OR Cic = ?) ORDER BY Cmember",
                !(i + e + t + n).isEmpty(), i, i, e, e, t, t, n, n);
    }

    /** Runs procedure {@code name} with arguments in declaration order: a ResultSet or an update count. */
    static Object call(Connection c, String name, Object[] a) throws SQLException {
        switch (name.toLowerCase()) {
            case "kadria_voucher": {
                String d = s(a[2]).trim();
                return query(c, "SELECT CAST(? AS VARCHAR(20)) AS Capp, Cdate, Cmerchant, Ctitle, Cdesc, Ndiscrate, Ndiscamt,"
                        + " Cexpire, Cimage, Cmerchant2, Cbarcode FROM app_vche WHERE Cmember = ? AND (? = '' OR Cdate > ?)"
                        + " AND Cexpire >= FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') ORDER BY Cdate, Cimage", d, s(a[1]).trim(), d, d);
            }
            case "memb_kadria3":
                return saveMember(c, a);
            case "memb_kadria2":
                return update(c, "UPDATE member SET " + MEMBER_FIELDS + ", Cadr2 = ? WHERE Cmember = ?", s(a[1]), s(a[2]), s(a[3]),
                        dob(a[4]), s(a[5]), n(a[6]), n(a[7]), s(a[8]), s(a[9]), s(a[0]).trim());
            default: // memb_refr
                synchronized (SqlServerStandInObjects.class) {
                    Object[] v = {s(a[1]), s(a[2]), s(a[3]), s(a[0]).trim()};
                    int k = update(c, "UPDATE membrefr SET Curl1 = ?, Curl2 = ?, Curl3 = ?, Creject = '' WHERE Cmember = ?", v);
                    return k > 0 ? k : update(c, "INSERT INTO membrefr (Curl1, Curl2, Curl3, Cmember, Creject) VALUES (?, ?, ?, ?, '')", v);
                }
        }
    }

    /** memb_kadria3: a new member (next EAN-13 id, 0 points) when tCmember is '', else updates it; returns the id. */
    static synchronized ResultSet saveMember(Connection c, Object[] a) throws SQLException {
        String id = s(a[0]).trim();
        if (id.isEmpty()) {
            try (ResultSet r = query(c, "SELECT MAX(Cmember) FROM member WHERE REGEXP_LIKE(Cmember, '^[0-9]{13}$')")) {
                r.next();
                id = ean(r.getString(1) == null ? 600000000000L : Long.parseLong(r.getString(1).substring(0, 12)) + 1);
            }
            update(c, "INSERT INTO member (Cmember, Nopenpoint, Npoint, Nredeempt) VALUES (?, 0, 0, 0)", id);
        }
        update(c, "UPDATE member SET " + MEMBER_FIELDS + ", Cpostcd = ?, Cstate = ?, Ccountry = ?, Cadr2 = ?, Cpostcd2 = ?,"
                + " Cstate2 = ?, Ccountry2 = ? WHERE Cmember = ?", s(a[1]), s(a[2]), s(a[3]), dob(a[4]), s(a[5]), n(a[6]),
                n(a[7]), s(a[8]), s(a[9]), s(a[10]), s(a[11]), s(a[12]), s(a[13]), s(a[14]), s(a[15]), id);
        return query(c, "SELECT Cmember FROM member WHERE Cmember = ?", id);
    }

    /** The 13-digit EAN-13 number for 12 leading digits. */
    static String ean(long first12) {
        String d = String.format("%012d", first12);
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (d.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return d + (10 - sum % 10) % 10;
    }

    static String s(Object v) { return v == null ? "" : v.toString(); }

    static Integer n(Object v) {
        if (v instanceof Number x) return x.intValue();
        String t = s(v).trim();
        return t.isEmpty() ? 0 : Integer.valueOf(t);
    }

    /** dd/MM/yyyy to the stored yyyyMMdd; anything else is kept as given. */
    static String dob(Object v) {
        Matcher m = DMY.matcher(s(v).trim());
        return m.matches() ? m.group(3) + String.format("%02d%02d", Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)))
                : s(v).trim();
    }

    static ResultSet query(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
        ps.closeOnCompletion();
        return ps.executeQuery();
    }

    static int update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }
}
