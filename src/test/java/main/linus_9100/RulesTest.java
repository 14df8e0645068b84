/*
 * Checks the pieces the jobs rely on without running a job: parsing the helper's date text,
 * grouping requests by address, the seven-day schedule, and main's argument check.
 */
package main.linus_9100;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules and error paths that the jobs rest on. */
class RulesTest {

    @Test
    void getTimeTurnsTheHelperDateIntoIsoDate() {
        // The input has the shape the query helper writes dates in; only year, month and day come
        // out.
        assertEquals("2026-12-07", CommunicationService.getTime("Mon, 07 Dec 2026 06:19:56 GMT"));
        // A time just before midnight keeps its own day, 2026-05-31.
        assertEquals("2026-05-31", CommunicationService.getTime("Sun, 31 May 2026 23:59:59 GMT"));
        // Text in another shape is not parsed; the call throws ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> CommunicationService.getTime("2026-12-07 06:19:56"));
    }

    @Test
    void getUniqueApproversGroupsByEmail() {
        // The fifth argument decides the list: 4 and 5 go to getRequestIdsFor45, 2 to
        // getRequestIds.
        Request first = new Request(1, 0, 0, 0, 4, 0, "Ann", "Lead", "ann@a.com");
        first.setApprovalReqSentDt(java.sql.Date.valueOf("2026-12-01"));
        Request second = new Request(2, 0, 0, 0, 2, 0, "Ann", "Lead", "ann@a.com");
        second.setApprovalReqSentDt(java.sql.Date.valueOf("2026-12-05"));
        List<Request> requests = Arrays.asList(first, second,
                new Request(3, 0, 0, 0, 5, 0, "Ann", "Lead", "ann@a.com"),
                new Request(4, 0, 0, 0, 2, 0, "Nobody", "Lead", ""));

        Map<String, Approver> approvers = new CommunicationService().getUniqueApprovers(requests);
        // Request 4 has an empty address and is left out, so one approver remains.
        assertEquals(1, approvers.size());
        Approver ann = approvers.get("ann@a.com");
        assertEquals(Arrays.asList(1, 3), ann.getRequestIdsFor45());
        assertEquals(Arrays.asList(2), ann.getRequestIds());
        // Of the two sent dates, request 1's 2026-12-01 is kept, not request 2's 2026-12-05.
        assertEquals(java.sql.Date.valueOf("2026-12-01"), ann.getPreRevEmailDate());
    }

    @Test
    void scheduleDateGivesSevenDaysToApprove() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Approver first = new Approver("Ann", "Lead", "ann@a.com");
        first.scheduleDate();
        long days = format.parse(first.getApprEmailDate()).getTime() - format.parse(first.getRevEmailDate()).getTime();
        // Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
        assertEquals(7L * 24 * 3600 * 1000, days);

        Approver reminded = new Approver("Ann", "Lead", "ann@a.com");
        // With a reminder date set, the approval date is that date plus seven days, 2026-12-28 to
        // 2027-01-04 across the year end, and no review date is set.
        reminded.setPreRevEmailDate(java.sql.Date.valueOf("2026-12-28"));
        reminded.scheduleDate();
        assertEquals("2027-01-04 00:00:00", reminded.getApprEmailDate());
        assertNull(reminded.getRevEmailDate());
    }

    @Test
    void mainNeedsThreeArguments() {
        // Only two arguments are given; the test asks just that some exception is thrown.
        assertThrows(Exception.class, () -> CentralizedCommunicationManager.main(new String[]{"1", "1"}));
    }
}
