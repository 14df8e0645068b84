/*
 * Runs each job end to end through CentralizedCommunicationManager.main against the database named
 * in platform.properties, seeding and reading rows with plain JDBC. Before every test, clear
 * empties the eight tables the jobs touch, stores one mail host row and empties the outbox folder.
 * A test seeds requests with request or emailedWithBackup, calls run with a new task id, then
 * checks the status written to bdi_tbl_34, the columns the job changed and the mail files left in
 * the outbox. Every helper opens its own connection, so each seeded row is committed before main
 * reads it.
 */
package main.linus_9100;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The six jobs, each run through main as the scheduler starts the program, against the onedata_v3
 * schema on the local MariaDB. Each test uses its own ids, since one JVM runs them all.
 */
class JobsTest {

    /**
     * The folder comes from the MAIL_OUTBOX environment variable, else "outbox" under the working
     * directory; each sent mail is read back as one file in it.
     */
    private static final File OUTBOX = new File(System.getenv().getOrDefault("MAIL_OUTBOX", "outbox"));
    /**
     * Every table the tests seed or check; clear empties all of them so no rows carry over between
     * tests.
     */
    private static final String[] TABLES = {"bdi_tbl_34", "bdi_tbl_16", "bdi_tbl_28", "bdi_tbl_13", "bdi_tbl_30",
            "bdi_tbl_1071", "bdi_tbl_26", "bdi_tbl_15"};

    @BeforeEach
    void clear() throws Exception {
        for (String table : TABLES) {
            sql("delete from " + table);
        }
        // The single mail host row (host, account id, stored password) is put back after the
        // delete above, since every run needs it.
        sql("insert into bdi_tbl_16 values ('smtp.example.com', 'mailer', 'c2VjcmV0')");
        OUTBOX.mkdirs();
        // Old mail files are removed so mails() sees only what the current test sends.
        for (File mail : OUTBOX.listFiles()) {
            mail.delete();
        }
    }

    @Test
    void runTaskRecordsSuccessOrFailure() throws Exception {
        // Product type 2 ends with status 100; product type 9 ends with 25, and the failure
        // message is stored in bdi_attrib_572 of that task row.
        assertEquals(100, run(1, 2));
        assertEquals(25, run(2, 9));
        assertEquals("Failed to get 1 Group of Approvers from metadata DB.",
                value("select bdi_attrib_572 from bdi_tbl_34 where bdi_attrib_560 = 2"));
    }

    @Test
    void copiesEarlierDecisionsAndMarksApprovedRoles() throws Exception {
        // Request 101 carries a full decision; 102 shares its ref 1001, user 10 and level 1 but
        // has none, and the asserts below expect 101's values on it.
        request(101, 2, 1, 1, 1001, 10, "ann@a.com");
        sql("update bdi_tbl_28 set bdi_attrib_425 = 'A', bdi_attrib_426 = '2026-12-01 10:00:00', bdi_attrib_430 = 'ok',"
                + " bdi_attrib_432 = '2026-11-30 09:00:00' where bdi_attrib_422 = 101");
        request(102, 3, 1, 1, 1001, 10, "ann@a.com");
        // Request 103 is an approved level 2 request for ref 1002 and user 11, the same pair as
        // the bdi_tbl_15 row inserted with 'N'.
        request(103, 5, 2, 1, 1002, 11, "ann@a.com");
        sql("update bdi_tbl_28 set bdi_attrib_425 = 'A', bdi_attrib_426 = now() where bdi_attrib_422 = 103");
        sql("insert into bdi_tbl_15 values (1002, 11, 'N')");

        assertEquals(100, run(3, 2));
        // Only the day survives the copy: 2026-12-01 10:00:00 comes back as 2026-12-01 00:00:00.
        assertEquals("A|2026-12-01 00:00:00|ok|2026-11-30 00:00:00", value("select concat_ws('|', bdi_attrib_425,"
                + " bdi_attrib_426, bdi_attrib_430, bdi_attrib_432) from bdi_tbl_28 where bdi_attrib_422 = 102"));
        // The bdi_tbl_15 row for ref 1002 and user 11 moves from 'N' to 'P'.
        assertEquals("P", value("select bdi_attrib_80 from bdi_tbl_15"));
    }

    @Test
    void emailsEachFirstApproverOnce() throws Exception {
        // These bdi_tbl_13 rows give each address its host name, which appears in the link of the
        // mail.
        sql("insert into bdi_tbl_13 values (310, 31, 0, 'ann@a.com', null, 1, 'ann.example.com'),"
                + " (320, 32, 0, 'bob@b.com', null, 1, 'bob.example.com')");
        request(301, 2, 1, 1, 3001, 30, "ann@a.com");
        request(302, 3, 1, 1, 3002, 30, "ann@a.com");
        request(303, 4, 1, 1, 3003, 30, "bob@b.com");
        // Request 304's address has no @, so its name is the whole string; it must get no mail and
        // no sent date.
        request(304, 2, 1, 1, 3004, 30, "not an email");
        sql("update bdi_tbl_28 set bdi_attrib_342 = null where bdi_attrib_422 = 302");
        // a level 2 request whose level 1 is approved, with an id below 2
        request(305, 4, 1, 1, 3005, 30, "bob@b.com");
        sql("update bdi_tbl_28 set bdi_attrib_425 = 'A', bdi_attrib_426 = now() where bdi_attrib_422 = 305");
        request(1, 4, 2, 1, 3005, 30, "bob@b.com");

        assertEquals(100, run(4, 2));
        List<String> mails = mails();
        assertEquals(2, mails.size());
        // For requests first emailed by this run, the stated expiry is seven days after today.
        String expiry = "will expire by " + LocalDate.now().plusDays(7);
        String ann = mailTo("ann@a.com", mails);
        assertTrue(ann.contains("Dear ann,") && ann.contains("There is/are 2 request(s)") && ann.contains(expiry), ann);
        assertTrue(ann.contains("https://ann.example.com/functional-approval-management?email_id=ann@a.com"), ann);
        String bob = mailTo("bob@b.com", mails);
        assertTrue(bob.contains("There is/are 2 request(s)"), bob);
        assertTrue(bob.contains("https://bob.example.com/access-approvals?email_id=bob@b.com"), bob);
        // Four rows get a sent date in bdi_attrib_432, and 304 is not among them.
        assertEquals("4", value("select count(*) from bdi_tbl_28 where bdi_attrib_432 is not null"));
        assertNull(value("select bdi_attrib_432 from bdi_tbl_28 where bdi_attrib_422 = 304"));
    }

    @Test
    void updatesTablesTiedToNewRequests() throws Exception {
        // Each request reaches another table: ref 4001 in bdi_tbl_30, ref 4002 in bdi_tbl_1071,
        // and the type 6 pair through users 460 and 470 in bdi_tbl_13.
        request(401, 1, 1, 1, 4001, 40, "dan@d.com");
        request(402, 2, 1, 1, 4002, 40, "dan@d.com");
        request(403, 6, 1, 1, 4003, 460, "dan@d.com");
        request(404, 6, 1, 1, 4003, 470, "dan@d.com");
        // The rows keyed 1 are tied to no request and must stay at 0.
        sql("insert into bdi_tbl_30 values (4001, 0, 'x'), (1, 0, 'x')");
        sql("insert into bdi_tbl_1071 values (4002, 0, 'x'), (1, 0, 'x')");
        sql("insert into bdi_tbl_13 values (460, 46, 0, 'eve@d.com', 'x', 1, 'd.example.com'),"
                + " (470, 47, 0, 'fay@d.com', 'x', 1, 'd.example.com')");

        assertEquals(100, run(5, 2));
        // Row 4001 gets status 3 and a null bdi_attrib_464, shown as '-' so a null is told apart
        // from a missing row.
        assertEquals("3|-", value("select concat(bdi_attrib_448, '|', ifnull(bdi_attrib_464, '-')) from bdi_tbl_30"
                + " where bdi_attrib_440 = 4001"));
        assertEquals("0", value("select bdi_attrib_448 from bdi_tbl_30 where bdi_attrib_440 = 1"));
        // Row 4002 of bdi_tbl_1071 is set to 12.
        assertEquals("12", value("select bdi_attrib_1713 from bdi_tbl_1071 where bdi_attrib_1099 = 4002"));
        assertEquals("0", value("select bdi_attrib_1713 from bdi_tbl_1071 where bdi_attrib_1099 = 1"));
        // Both bdi_tbl_13 rows, the only two in the table, end with bdi_attrib_58 = 3 and a null
        // bdi_attrib_69.
        assertEquals("2", value("select count(*) from bdi_tbl_13 where bdi_attrib_58 = 3 and bdi_attrib_69 is null"));
    }

    @Test
    void remindsFirstApproverOnce() throws Exception {
        // Request 501 was first emailed five days ago; 502 is its backup at order 2, both under
        // ref 5010 and user 50.
        emailedWithBackup(501, 5, "fay@f.com", "gus@g.com");

        assertEquals(100, run(6, 2));
        List<String> mails = mails();
        assertEquals(1, mails.size());
        // The expected expiry is the sent date plus seven days at midnight, so five days ago gives
        // a date two days ahead.
        String expiry = value("select date_format(bdi_attrib_432 + interval 7 day, '%Y-%m-%d 00:00:00')"
                + " from bdi_tbl_28 where bdi_attrib_422 = 501");
        assertTrue(mailTo("fay@f.com", mails).contains("will expire by " + expiry), mails.get(0));
        // The run stamps bdi_attrib_441 on request 501.
        assertNotNull(value("select bdi_attrib_441 from bdi_tbl_28 where bdi_attrib_422 = 501"));

        // A second task, with the outbox left as is, must add no mail, so the reminder goes out
        // only once.
        assertEquals(100, run(7, 2));
        assertEquals(1, mails().size());
    }

    @Test
    void emailsSecondApproverAfterEightDays() throws Exception {
        // Request 601 was emailed nine days ago, more than the eight days after which its backup
        // 602 is mailed.
        emailedWithBackup(601, 9, "hal@h.com", "ida@i.com");

        assertEquals(100, run(8, 2));
        List<String> mails = mails();
        assertEquals(1, mails.size());
        assertTrue(mailTo("ida@i.com", mails).contains("Dear ida,"), mails.get(0));
        // The first approver's request 601 is set to 'N', while backup 602 keeps a null decision
        // and gets its own sent date.
        assertEquals("N", value("select bdi_attrib_425 from bdi_tbl_28 where bdi_attrib_422 = 601"));
        assertEquals("-", value("select ifnull(bdi_attrib_425, '-') from bdi_tbl_28 where bdi_attrib_422 = 602"));
        assertNotNull(value("select bdi_attrib_432 from bdi_tbl_28 where bdi_attrib_422 = 602"));
    }

    /** Adds a task of the product type, runs it as the scheduler does and returns its status. */
    private static int run(int taskId, int productType) throws Exception {
        // The task row holds only its id and a JSON body naming the product type, such as
        // {"bdi_attrib_100": 2}.
        sql("insert into bdi_tbl_34 (bdi_attrib_560, bdi_attrib_562) values (?, ?)", taskId,
                "{\"bdi_attrib_100\": " + productType + "}");
        // Arguments are the task id, then "1" and "INFO"; the job writes its end state into the
        // task row.
        CentralizedCommunicationManager.main(new String[]{String.valueOf(taskId), "1", "INFO"});
        // Status 100 means success and 25 failure, as updateTaskDetails writes them.
        return Integer.parseInt(value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = " + taskId));
    }

    /** A request of an approver named after the address, under application 1. */
    private static void request(int id, int type, int level, int order, int ref, int user, String email)
            throws Exception {
        // Binds, in order: id, application 1, user, ref, type, bdi_attrib_342 = 0, level, order,
        // the name before the @, 'Lead' and the address.
        sql("insert into bdi_tbl_28 (bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423,"
                + " bdi_attrib_342, bdi_attrib_424, bdi_attrib_431, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429)"
                + " values (?, 1, ?, ?, ?, 0, ?, ?, ?, 'Lead', ?)", id, user, ref, type, level, order,
                email.split("@")[0], email);
    }

    /** A first approver's request emailed days ago, and its backup approver's request (id + 1). */
    private static void emailedWithBackup(int id, int days, String first, String backup) throws Exception {
        // Ref and user derive from the id: 501 gives ref 5010 and user 50, shared by both
        // requests.
        request(id, 2, 1, 1, id * 10, id / 10, first);
        request(id + 1, 2, 1, 2, id * 10, id / 10, backup);
        // With days = 5, bdi_attrib_432 is set to five days before now; only the first request
        // gets this date.
        sql("update bdi_tbl_28 set bdi_attrib_432 = now() - interval ? day where bdi_attrib_422 = ?", days, id);
    }

    private static List<String> mails() throws Exception {
        List<String> mails = new ArrayList<>();
        // listFiles gives no fixed order, so callers find a mail by address through mailTo.
        for (File mail : OUTBOX.listFiles()) {
            mails.add(Files.readString(mail.toPath()));
        }
        return mails;
    }

    private static String mailTo(String address, List<String> mails) {
        // A mail file begins with its To line; orElseThrow fails the test when no mail went to the
        // address.
        return mails.stream().filter(m -> m.startsWith("To: " + address + "\n")).findFirst().orElseThrow();
    }

    private static Connection connect() throws Exception {
        Properties settings = new Properties();
        // DB_URL, DB_USER and DB_PASSWORD come from platform.properties on the classpath, the same
        // file the query helper loads.
        try (InputStream in = JobsTest.class.getClassLoader().getResourceAsStream("platform.properties")) {
            settings.load(in);
        }
        return DriverManager.getConnection(settings.getProperty("DB_URL"), settings.getProperty("DB_USER"),
                settings.getProperty("DB_PASSWORD"));
    }

    private static void sql(String sql, Object... params) throws Exception {
        // Each call opens and closes its own connection, which auto-commits by default, so the
        // write is visible to main's connections.
        try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters count from 1.
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    private static String value(String sql) throws Exception {
        try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery(sql)) {
            // Only the first column of the first row is read; null means no row or a null value,
            // which is why tests wrap columns in ifnull when that matters.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
