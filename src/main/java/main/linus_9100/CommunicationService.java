/*
 * Reads approval request rows from the metadata database through JsonToMapConveter, groups them by
 * approver email and writes send dates and statuses back. getRequests picks SQL statements by
 * product type and group and turns each row into a Request. Rows of the combined GROUP_ONE
 * statement also go into the shared initialReqs map by approval type; updateInitialReqsAssociateTl
 * reads that map, so it must follow such a call on the same instance. getUniqueApprovers folds a
 * request list into Approver objects, and updateApprovalSendTime then stamps their id lists. Most
 * steps write comma-separated start, success or failure records to jdbcLogger and stack traces to
 * fileloger.
 */
package main.linus_9100;

import com.edm.internal.Decrypt;
import com.edm.internal.EmailHost;
import com.edm.internal.JsonToMapConveter;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommunicationService {
    /**
     * Holds the stack trace text of the latest caught exception. Each catch block replaces it with
     * a new StringWriter before printing into it, so its content only matters for the log line
     * written right after.
     */
    private StringWriter stackTrace;

    /**
     * Requests from the first GROUP_ONE statement, keyed by approval type (bdi_attrib_423).
     * getRequests adds to it and updateInitialReqsAssociateTl reads it. Nothing in this class
     * removes entries, so repeated GROUP_ONE calls on one instance keep adding to the same lists.
     */
    private final Map<Integer, List<Request>> initialReqs = new HashMap<>();

    /**
     * Reads the first row of FIND_EMAIL_HOST and builds the EmailHost from bdi_attrib_115, 116 and
     * 117, passing the last through Decrypt.getDeciphered. Any failure, including an empty result,
     * is logged and becomes an SQLException with a fixed message.
     */
    protected EmailHost getEmailHostInfo(Connection connUMDH, int task_id, int attemptNo, int step)
            throws SQLException {
        // Start record: task, attempt and step, the step label, an empty message field, then
        // 0,0,0. The success record below ends in 1,0,0, and the failure record carries an error
        // text and 0,53550,1.
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo)
                + "," + Integer.toString(step) + ",Getting Email Host Info" + "," + "" + ",0,0,0");

        EmailHost host = null;

        try {
            // No parameters are bound, and the lookup goes through JsonToMapConveter rather than
            // through connUMDH.
            List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(CentralizedCommunicationManager.jdbcLogger,
                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                    "Getting Email Host Info",
                    ConstantParams.FIND_EMAIL_HOST, null,
                    9100);


            // Only row 0 is read. If the query returns no rows, get(0) throws
            // IndexOutOfBoundsException, which the catch below turns into the SQLException.
            String hostName = (rs1.get(0).get("bdi_attrib_115") != null) ? rs1.get(0).get("bdi_attrib_115").toString() : null;
            String accountId = (rs1.get(0).get("bdi_attrib_116") != null) ? rs1.get(0).get("bdi_attrib_116").toString() : null;
            String cipheredPwd = (rs1.get(0).get("bdi_attrib_117") != null) ? rs1.get(0).get("bdi_attrib_117").toString() : null;


            // Host and account id must both be present. Otherwise an all-null EmailHost is
            // returned rather than failing.
            if (hostName != null && accountId != null) {
                // Only hostName and accountId are trimmed. cipheredPwd is passed to Decrypt as
                // read and may be null here.
                host = new EmailHost(hostName.trim(), accountId.trim(), Decrypt.getDeciphered(cipheredPwd));
            } else {
                host = new EmailHost(null, null, null);
            }

            // Written once the EmailHost is built, whether it holds values or only nulls.
            CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo)
                    + "," + Integer.toString(step) + ",Getting Email Host Info" + "," + "" + ",1,0,0");
        }

        // errors handling
        catch (Exception e) {
            // Every Exception is caught, so a decryption failure or an empty result is reported
            // the same way as a database error.
            CentralizedCommunicationManager.jdbcLogger.info(
                    Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                            ",Getting Email Host Info" + "," + "UMDH DB Access error" + ",0,53550,1");

            stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            CentralizedCommunicationManager.fileloger.error(e.getMessage() + "\n" + stackTrace.toString());
            // The thrown SQLException carries only a fixed message and no cause. The original
            // exception and its stack trace are kept only in the file log.
            throw new SQLException("Getting Email Host Info: Failed to get email host info from metadata DB.");
        }
        return host;
    }

    /**
     * Collects the SQL statements for productType and groupId, runs them in order and returns one
     * Request per row across all of them. An unknown productType or a failed query ends in an
     * SQLException. A groupId that matches no branch yields no statements and an empty list.
     */
    protected List<Request> getRequests(Connection connUMDH, int productType, String groupId,
                                        int task_id, int attemptNo, int step) throws SQLException {
        CentralizedCommunicationManager.jdbcLogger.info(
                Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                        ",Getting " + groupId + " Group of Approvers" + "," + "" + ",0,0,0");

        List<Request> alist = new ArrayList<>();
        List<String> qlist = new ArrayList<>();// record the query sql list if want to run multiple sqls

        try {
            // Fills qlist in place. For an unknown productType it throws SQLException, which the
            // catch below logs and replaces with its own message.
            getRequestsSqlsByProductType(productType, groupId, qlist);

            // The index matters because position 0 has a meaning. For GROUP_ONE it holds the
            // combined FIND_FIRST_APPROVERS_ALL statement, the only one whose rows go into
            // initialReqs.
            for (int ind = 0; ind < qlist.size(); ind++) {
                String findSql = qlist.get(ind);
                System.out.println(findSql);
                // The step number is fixed at 7 here, so the query's own log records show 7
                // whatever step the caller passed. The start and end records of this method use
                // the step argument.
                List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(CentralizedCommunicationManager.jdbcLogger,
                        CentralizedCommunicationManager.fileloger, task_id, attemptNo, 7,
                        "Getting " + groupId + " Group of Approvers",
                        findSql, null,
                        9100);
                for (Map<String, Object> rs : rs1) {
                    // Columns read through toString and Integer.parseInt accept any value type,
                    // and a null column gives 0. A non-numeric text raises NumberFormatException,
                    // which the catch below does not handle, so it reaches the caller unlogged.
                    int govRqstId = (rs.get("bdi_attrib_422") != null) ? Integer.parseInt(rs.get("bdi_attrib_422").toString()) : 0;
                    int govApplId = (rs.get("bdi_attrib_400") != null) ? Integer.parseInt(rs.get("bdi_attrib_400").toString()) : 0;
                    // bdi_attrib_47, bdi_attrib_423 and bdi_attrib_342 are cast straight to int,
                    // so the result map must hold them as Integer. A Long or String value throws
                    // ClassCastException, which passes the catch below.
                    int userId = (rs.get("bdi_attrib_47") != null) ? (int) rs.get("bdi_attrib_47") : 0;
                    int approvalRefId = (rs.get("bdi_attrib_440") != null) ? Integer.parseInt(rs.get("bdi_attrib_440").toString()) : 0;
                    int approvalType = (rs.get("bdi_attrib_423") != null) ? (int) rs.get("bdi_attrib_423") : 0;
                    int accessRoleId = (rs.get("bdi_attrib_342") != null) ? (int) rs.get("bdi_attrib_342") : 0;
                    String approverName = (rs.get("bdi_attrib_427") != null) ? rs.get("bdi_attrib_427").toString() : null;
                    String approverTitle = (rs.get("bdi_attrib_428") != null) ? rs.get("bdi_attrib_428").toString() : null;
                    String approverEmail = (rs.get("bdi_attrib_429") != null) ? rs.get("bdi_attrib_429").toString() : null;

                    // The nine fields are always set. prevgovRqstId and approvalReqSentDt are only
                    // filled below, for the matching groups.
                    Request req = new Request(govRqstId, govApplId, userId, approvalRefId, approvalType, accessRoleId, approverName, approverTitle, approverEmail);

                    // add to initialReqs map for initial requests process
                    if (ind == 0 && groupId.equals(ConstantParams.GROUP_ONE)) {
                        // approvalType (bdi_attrib_423) is the key, and
                        // updateInitialReqsAssociateTl branches on it.
                        addInitialReqs(initialReqs, approvalType, req);
                    }

                    // in second request bdi_attrib_422 is the GOV_RQST_ID we need to store for later updating
                    // using prevgovRqstId
                    if (groupId.equals(ConstantParams.GROUP_TWO)) {
                        // The second-approver SQLs select t1.bdi_attrib_422 after t2's, and the
                        // result map keeps that repeated column under its table alias.
                        int prevGovRqstId = (rs.get("t1.bdi_attrib_422") != null) ? Integer.parseInt(rs.get("t1.bdi_attrib_422").toString()) : 0;
                        // A null t1 column gives 0. updatePrevStatus only acts on values above 0,
                        // so such a row is skipped there.
                        req.setPrevgovRqstId(prevGovRqstId);
                    }

                    // if groupId is Remind store bdi_attrib_432 (approval request sent date) into the request
                    if (groupId.equals(ConstantParams.GROUP_REMIND)) {
                        // getTime reshapes the column text into year-month-day before Date.valueOf
                        // parses it. An IllegalArgumentException from Date.valueOf is not caught
                        // below. A null column leaves the date null, and getUniqueApprovers then
                        // copies no previous date. The group must equal GROUP_REMIND exactly here,
                        // while getRequestsSqlsByProductType compares it ignoring case.
                        Date approvalReqSentDt = (rs.get("bdi_attrib_432") != null) ? Date.valueOf(CommunicationService.getTime(rs.get("bdi_attrib_432").toString())) : null;
                        req.setApprovalReqSentDt(approvalReqSentDt);
                    }

                    // Every row is returned, including those of the combined GROUP_ONE statement
                    // at index 0. A request that several statements match can therefore appear
                    // once per statement.
                    alist.add(req);
                }
            }

            // Reached only when every statement ran and every row converted.
            CentralizedCommunicationManager.jdbcLogger.info(
                    Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                            ",Getting " + groupId + " Group of Approvers" + "," + "" + ",1,0,0");
        }
        // errors handling
        catch (SQLException | JsonProcessingException e) {
            // Only SQLException and JsonProcessingException get here. They share code 53550 with
            // the host lookup failure.
            CentralizedCommunicationManager.jdbcLogger.info(
                    Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                            ",Getting " + groupId + " Group of Approvers" + "," + "UMDH DB Access error" + ",0,53550,1");

            stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            CentralizedCommunicationManager.fileloger.error(e.getMessage() + "\n" + stackTrace.toString());
            // The new exception replaces the original, whose details stay in the file log.
            throw new SQLException("Failed to get " + groupId + " Group of Approvers from metadata DB.");
        }
        return alist;
    }

    /**
     * Appends req to the list for its approval type and creates the list on first use. For
     * approval types 2, 2, 3 in that order the map ends as {2: [first, second], 3: [third]}.
     */
    private void addInitialReqs(Map<Integer, List<Request>> initialReqs, int approvalType, Request req) {
        if (!initialReqs.containsKey(approvalType)) {
            initialReqs.put(approvalType, new ArrayList<>());
        }
        initialReqs.get(approvalType).add(req);
    }

    /**
     * Appends the SQL strings for one product type and group to list, in the order getRequests
     * will run them. Product type 1 covers approval types 2, 3, 5 and 6; type 2 covers 1 to 7;
     * type 3 covers 1, 3, 5 and 6. For product type 2 the GROUP_TWO and GROUP_REMIND lists leave
     * out type 1. A group that matches none of the three branches adds nothing.
     */
    private void getRequestsSqlsByProductType(int productType, String groupId,
                                              List<String> list) throws SQLException {
        switch (productType) {
            case 1:
                if (groupId.equals(ConstantParams.GROUP_ONE)) {
                    // The combined statement must stay first, because getRequests only files rows
                    // from index 0 into initialReqs. Its type array lists the same types as the
                    // per-type statements that follow.
                    list.add(ConstantParams.FIND_FIRST_APPROVERS_ALL(new int[]{2, 3, 5, 6}));
                    list.add(getFirstApproversSqlsByType(2)); // GCP request of access
                    list.add(getFirstApproversSqlsByType(3)); // Onboarding
                    list.add(getFirstApproversSqlsByType(5)); // GGC access request
                    list.add(getFirstApproversSqlsByType(6)); // GSF access request
                } else if (groupId.equals(ConstantParams.GROUP_TWO)) {
                    list.add(getSecondApproversSqlsByType(2)); // GCP request of access
                    list.add(getSecondApproversSqlsByType(3)); // Onboarding
                    list.add(getSecondApproversSqlsByType(5)); // GGC access request
                    list.add(getSecondApproversSqlsByType(6)); // GSF access request
                } else if (groupId.equalsIgnoreCase(ConstantParams.GROUP_REMIND)) {
                    // Each remind statement returns t1's columns plus bdi_attrib_432, the column
                    // getRequests reads for this group.
                    list.add(getRemindApproversSqlsByType(2)); // GCP request of access
                    list.add(getRemindApproversSqlsByType(3)); // Onboarding
                    list.add(getRemindApproversSqlsByType(5)); // GGC access request
                    list.add(getRemindApproversSqlsByType(6)); // GSF access request
                }
                break;
            case 2:
                if (groupId.equals(ConstantParams.GROUP_ONE)) {
                    // For product type 2 the first group has eight statements: the combined one
                    // and one for each type from 1 to 7.
                    list.add(ConstantParams.FIND_FIRST_APPROVERS_ALL(new int[]{1, 2, 3, 4, 5, 6, 7}));
                    list.add(getFirstApproversSqlsByType(1)); // BigQuery
                    list.add(getFirstApproversSqlsByType(2)); // GCP request of access
                    list.add(getFirstApproversSqlsByType(3)); // Onboarding

                    list.add(getFirstApproversSqlsByType(4)); // Service Account Request
                    list.add(getFirstApproversSqlsByType(5)); // GGC access request
                    list.add(getFirstApproversSqlsByType(6)); // GSF access request
                    list.add(getFirstApproversSqlsByType(7)); // GQP request access
                } else if (groupId.equals(ConstantParams.GROUP_TWO)) {
                    // This group has no type-1 statement for product type 2, although the
                    // product's GROUP_ONE list has one.
                    list.add(getSecondApproversSqlsByType(2)); // GCP request of access
                    list.add(getSecondApproversSqlsByType(3)); // Onboarding
                    list.add(getSecondApproversSqlsByType(4)); // Service Account Request
                    list.add(getSecondApproversSqlsByType(5)); // GGC access request
                    list.add(getSecondApproversSqlsByType(6)); // GSF access request
                    list.add(getSecondApproversSqlsByType(7)); // GQP request access
                } else if (groupId.equalsIgnoreCase(ConstantParams.GROUP_REMIND)) {
                    list.add(getRemindApproversSqlsByType(2)); // GCP request of access
                    list.add(getRemindApproversSqlsByType(3)); // Onboarding
                    list.add(getRemindApproversSqlsByType(4)); // Service Account Request
                    list.add(getRemindApproversSqlsByType(5)); // GGC access request
                    list.add(getRemindApproversSqlsByType(6)); // GSF access request
                    list.add(getRemindApproversSqlsByType(7)); // GQP request
                }
                break;
            case 3:
                if (groupId.equals(ConstantParams.GROUP_ONE)) {
                    list.add(ConstantParams.FIND_FIRST_APPROVERS_ALL(new int[]{1, 3, 5, 6}));
                    list.add(getFirstApproversSqlsByType(1)); // BigQuery
                    list.add(getFirstApproversSqlsByType(3)); // Onboarding
                    list.add(getFirstApproversSqlsByType(5)); // GGC access request
                    list.add(getFirstApproversSqlsByType(6)); // GSF access request
                } else if (groupId.equals(ConstantParams.GROUP_TWO)) {
                    // Product type 3 keeps type 1 in all three groups.
                    list.add(getSecondApproversSqlsByType(1)); // BigQuery
                    list.add(getSecondApproversSqlsByType(3)); // Onboarding
                    list.add(getSecondApproversSqlsByType(5)); // GGC access request
                    list.add(getSecondApproversSqlsByType(6)); // GSF access request
                } else if (groupId.equalsIgnoreCase(ConstantParams.GROUP_REMIND)) {
                    list.add(getRemindApproversSqlsByType(1)); // BigQuery
                    list.add(getRemindApproversSqlsByType(3)); // Onboarding
                    list.add(getRemindApproversSqlsByType(5)); // GGC access request
                    list.add(getRemindApproversSqlsByType(6)); // GSF access request
                }
                break;
            default:
                // Only product types 1, 2 and 3 are known. Any other value throws before list is
                // changed.
                throw new SQLException("Failed to find product type: " + productType);
        }
    }

    /**
     * Returns the reminder SQL for one approval type. Types 1, 2, 3 and 7 come from
     * ConstantParams.FIND_REMIND_APPROVERS_123 with the type passed in, and types 4, 5 and 6 are
     * written out here. Any other type throws SQLException.
     */
    private String getRemindApproversSqlsByType(int typeId)
            throws SQLException {
        switch (typeId) {
            case 1: // Bigquery
                return ConstantParams.FIND_REMIND_APPROVERS_123(typeId);
            case 2: // GCP
                return ConstantParams.FIND_REMIND_APPROVERS_123(typeId);
            case 3: // Onboarding
                return ConstantParams.FIND_REMIND_APPROVERS_123(typeId);
            case 4: // Service Account Request
                // This selects level-1 rows (bdi_attrib_431 = 1) that were sent 5 or 6 whole days
                // ago, whose level-2 row is not yet sent, and whose bdi_attrib_441 is still null.
                // updateReminderEmails sets bdi_attrib_441, so each row is picked up at most once.
                return "select t1.bdi_attrib_422, t1.bdi_attrib_400, t1.bdi_attrib_47, t1.bdi_attrib_440, t1.bdi_attrib_423, t1.bdi_attrib_342, t1.bdi_attrib_427, t1.bdi_attrib_428, t1.bdi_attrib_429, t1.bdi_attrib_432   " +
                        "from bdi_tbl_28 as t1 " +
                        "left join bdi_tbl_28 as t2   " +
                        "on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_342 = t2.bdi_attrib_342 and t1.bdi_attrib_424 = t2.bdi_attrib_424   " +
                        "where t1.bdi_attrib_423 = 4 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1   " +
                        "and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 and t1.bdi_attrib_441 is null  " +
                        "and (datediff(sysdate(), t1.bdi_attrib_432) >= 5 and datediff(sysdate(), t1.bdi_attrib_432) < 7)";
            // Same as type 4, except that the self-join leaves out bdi_attrib_342, so rows pair on
            // bdi_attrib_440, 423, 47 and 424 only. The WHERE clause tests t2 columns, so t1 rows
            // without a t2 match are dropped and the left join keeps only matched pairs.
            case 5: // GGC
                return "select t1.bdi_attrib_422, t1.bdi_attrib_400, t1.bdi_attrib_47, t1.bdi_attrib_440, t1.bdi_attrib_423, t1.bdi_attrib_342, t1.bdi_attrib_427, t1.bdi_attrib_428, t1.bdi_attrib_429, t1.bdi_attrib_432   " +
                        "from bdi_tbl_28 as t1 " +
                        "left join bdi_tbl_28 as t2   " +
                        "on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_424 = t2.bdi_attrib_424   " +
                        "where t1.bdi_attrib_423 = 5 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1   " +
                        "and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 and t1.bdi_attrib_441 is null  " +
                        "and (datediff(sysdate(), t1.bdi_attrib_432) >= 5 and datediff(sysdate(), t1.bdi_attrib_432) < 7)";

            // The type-6 join also leaves out bdi_attrib_440 and pairs rows by bdi_attrib_423, 47
            // and 424 alone. A t1 row is therefore returned once for each unsent level-2 row of
            // the same user and type.
            case 6: // GSF
                return "select t1.bdi_attrib_422, t1.bdi_attrib_400, t1.bdi_attrib_47, t1.bdi_attrib_440, t1.bdi_attrib_423, t1.bdi_attrib_342, t1.bdi_attrib_427, t1.bdi_attrib_428, t1.bdi_attrib_429, t1.bdi_attrib_432   " +
                        "from bdi_tbl_28 as t1 " +
                        "left join bdi_tbl_28 as t2   " +
                        "on t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_424 = t2.bdi_attrib_424   " +
                        "where t1.bdi_attrib_423 = 6 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1   " +
                        "and t2.bdi_attrib_432 is null and t1.bdi_attrib_441 is null and t2.bdi_attrib_431 = 2 " +
                        "and (datediff(sysdate(), t1.bdi_attrib_432) >= 5 and datediff(sysdate(), t1.bdi_attrib_432) < 7)";

            case 7: // GQP request access
                return ConstantParams.FIND_REMIND_APPROVERS_123(typeId);

            default:
                throw new SQLException("Failed to find approval type: " + typeId);
        }
    }

    /**
     * Returns the second-group SQL for one approval type. Types 1, 2, 3 and 7 come from
     * FIND_SECOND_APPROVERS_123, types 4, 5 and 6 are inline, and anything else throws an
     * SQLException. The inline statements return the t2 row's columns followed by
     * t1.bdi_attrib_422, which getRequests reads as the previous request id.
     */
    private String getSecondApproversSqlsByType(int typeId)
            throws SQLException {
        switch (typeId) {
            case 1: // Bigquery
                return ConstantParams.FIND_SECOND_APPROVERS_123(typeId);
            case 2: // GCP
                return ConstantParams.FIND_SECOND_APPROVERS_123(typeId);
            case 3: // Onboarding
                return ConstantParams.FIND_SECOND_APPROVERS_123(typeId);
            case 4: // Service Account Request
                // Picks t2 rows with bdi_attrib_431 = 2 that are still unsent, when the matching
                // t1 row has no bdi_attrib_426 and was sent 8 or more whole days ago. With t1 sent
                // on day D, the type-4 reminder statement matches on D+5 and D+6, and this one
                // matches from D+8 on. There is no bdi_attrib_441 test here.
                return "select t2.bdi_attrib_422, t2.bdi_attrib_400, t2.bdi_attrib_47, t2.bdi_attrib_440, t2.bdi_attrib_423, t2.bdi_attrib_342, t2.bdi_attrib_427, t2.bdi_attrib_428, t2.bdi_attrib_429, t1.bdi_attrib_422   " +
                        " from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2   " +
                        "on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_342 = t2.bdi_attrib_342 and t1.bdi_attrib_424 = t2.bdi_attrib_424   " +
                        "where t1.bdi_attrib_423 = 4 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1   and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 " +
                        "and datediff(sysdate(), t1.bdi_attrib_432) >= 8";
            // Same rule as type 4, without bdi_attrib_342 in the join.
            case 5: // GGC
                return "select t2.bdi_attrib_422, t2.bdi_attrib_400, t2.bdi_attrib_47, t2.bdi_attrib_440, t2.bdi_attrib_423, t2.bdi_attrib_342, t2.bdi_attrib_427, t2.bdi_attrib_428, t2.bdi_attrib_429, t1.bdi_attrib_422    " +
                        "from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2   " +
                        "on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_424 = t2.bdi_attrib_424   " +
                        "where t1.bdi_attrib_423 = 5 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1   and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 " +
                        "and datediff(sysdate(), t1.bdi_attrib_432) >= 8";
            // Same rule again, joined on bdi_attrib_423, 47 and 424 only, as the type-6 reminder
            // statement is.
            case 6: // GSF
                return "select t2.bdi_attrib_422, t2.bdi_attrib_400, t2.bdi_attrib_47, t2.bdi_attrib_440, t2.bdi_attrib_423, t2.bdi_attrib_342, t2.bdi_attrib_427, t2.bdi_attrib_428, t2.bdi_attrib_429, t1.bdi_attrib_422    " +
                        "from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2   " +
                        "on t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_424 = t2.bdi_attrib_424   " +
                        "where t1.bdi_attrib_423 = 6 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1   and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 " +
                        "and datediff(sysdate(), t1.bdi_attrib_432) >= 8";
            case 7: // GQP request access
                return ConstantParams.FIND_SECOND_APPROVERS_123(typeId);
            default:
                throw new SQLException("Failed to find approval type: " + typeId);
        }
    }

    /**
     * Returns the first-group SQL for one approval type. Types 1, 2, 3 and 7 come from
     * FIND_FIRST_APPROVERS_123, types 4, 5 and 6 are written out here, and anything else throws an
     * SQLException. The argument is printed twice to standard output before the switch.
     */
    private String getFirstApproversSqlsByType(int requestType)
            throws SQLException {
        System.out.println(requestType);
        System.out.println(requestType);
        switch (requestType) {
            case 1: // Big query
                return ConstantParams.FIND_FIRST_APPROVERS_123(requestType);
            case 2: // GCP
                return ConstantParams.FIND_FIRST_APPROVERS_123(requestType);
            case 3: // Onboarding
                return ConstantParams.FIND_FIRST_APPROVERS_123(requestType);
            case 4: // Service Account Request
                // The inner query takes unsent, unanswered rows with bdi_attrib_431 = 1 at
                // bdi_attrib_424 of 2 or higher, with min(bdi_attrib_424) as level. The outer
                // filter keeps a group only if a row one level lower, for the same bdi_attrib_400,
                // 47, 423 and 342, has bdi_attrib_425 = 'A'. With level 1 at 'A', the level-2 row
                // passes; a level-3 row would need level 2 to be 'A'. With no lower row at all,
                // the sum is NULL and the group is dropped.
                return "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429   " +
                         "from (select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, " +
                        "min(bdi_attrib_424) as level   " +
                        "from bdi_tbl_28   " +
                        "where bdi_attrib_424 >= 2 and bdi_attrib_431 = 1 and bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_423 = 4   " +
                        "group by bdi_attrib_400, bdi_attrib_47, bdi_attrib_423, bdi_attrib_342, bdi_attrib_422) as t1   " +
                        "where (" +
                        "select sum(case when t2.bdi_attrib_425 = 'A' then 1 else 0 end) from bdi_tbl_28 t2   " +
                        "where t1.bdi_attrib_400 = t2.bdi_attrib_400 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_342 = t2.bdi_attrib_342 and t1.level = t2.bdi_attrib_424+1" +
                        ") > 0";
            // Type 5 uses the same level rule. It groups and matches the lower level by
            // bdi_attrib_440, 47 and 423 instead of bdi_attrib_400 and 342.
            case 5: // GGC
                return "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429   " +
                        "from (select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, " +
                        "min(bdi_attrib_424) as level   " +
                        "from bdi_tbl_28   " +
                        "where bdi_attrib_424 >= 2 and bdi_attrib_431 = 1 and bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_423 = 5   " +
                        "group by bdi_attrib_440, bdi_attrib_47, bdi_attrib_423, bdi_attrib_422) as t1   " +
                        "where (" +
                        "select sum(case when t2.bdi_attrib_425 = 'A' then 1 else 0 end) from bdi_tbl_28 t2   " +
                        "where t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.level = t2.bdi_attrib_424+1" +
                        ") > 0";
            // Type 6 groups and matches by bdi_attrib_47 and 423 only, so the lower-level approval
            // is looked up across all of the user's type-6 rows.
            case 6: // GSF
                return "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429   " +
                        "from (select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, " +
                        "min(bdi_attrib_424) as level   " +
                        "from bdi_tbl_28   " +
                        "where bdi_attrib_424 >= 2 and bdi_attrib_431 = 1 and bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_423 = 6   " +
                        "group by bdi_attrib_47, bdi_attrib_423,bdi_attrib_422) as t1   " +
                        "where (" +
                        "select sum(case when t2.bdi_attrib_425 = 'A' then 1 else 0 end) from bdi_tbl_28 t2   " +
                        "where t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.level = t2.bdi_attrib_424+1" +
                        ") > 0";

            case 7: // GQP request access
                return ConstantParams.FIND_FIRST_APPROVERS_123(requestType);
            default:
                throw new SQLException("Failed to find approval type: " + requestType);
        }
    }

    /**
     * Folds requests into one Approver per non-empty approver email, keyed by that email. Name,
     * title and previous date come from the first request seen for an email; later requests only
     * add their gov request ids. Requests r1 (email a, type 2), r2 (email a, type 5) and r3 (no
     * email) give {a: requestIds [r1], requestIdsFor45 [r2]}, and r3 is only logged. The HashMap
     * gives no fixed order.
     */
    public  Map<String, Approver> getUniqueApprovers(List<Request> requestsList) {
        Map<String, Approver> approversList = new HashMap<>();
        for (Request req : requestsList) {

            String email = req.getApproverEmail();

            // Requests with a null or empty email never reach an Approver, so
            // updateApprovalSendTime later writes no send time for them.
            if (email == null || email.length() == 0) {
                CentralizedCommunicationManager.fileloger.error("Cannot find email info for gov request id: " + req.getGovRqstId());
                continue;
            } else if (!approversList.containsKey(email)) {
                // create a new approver
                approversList.put(req.getApproverEmail(), new Approver(req.getApproverName(), req.getApproverTitle(), email));
                // Only the first request's sent date is copied. Requests for the same approver
                // seen later do not change it.
                if (req.getApprovalReqSentDt()!=null) {
                    approversList.get(email).setPreRevEmailDate(req.getApprovalReqSentDt());
                }
            }
            // requests of type 4 or 5 are kept apart from the other request ids
            if (req.getApprovalType()==4 ||req.getApprovalType()==5) {
                // updateApprovalSendTime writes both lists with the same statement and the same
                // date, so the split only decides which list an id lands in.
                approversList.get(email).getRequestIdsFor45().add(req.getGovRqstId());
            } else {
                approversList.get(email).getRequestIds().add(req.getGovRqstId());
            }
        }
        return approversList;
    }
    /**
     * Runs UPDATE_REMIND_EMAIL once for each request that has an approver email, binding only its
     * gov request id. Requests without an email are logged and skipped. The first failed update
     * throws SQLException and the remaining requests are not processed, while earlier updates have
     * already run. No start or success record is written.
     */
    protected void updateReminderEmails(Connection connUMDH, List<Request> requestsList, int task_id, int attemptNo, int step)
            throws SQLException {
        for (Request req : requestsList) {
            String email = req.getApproverEmail();
            if (email == null || email.length() == 0) {
                CentralizedCommunicationManager.fileloger.error("Cannot find email info for gov request id: " + req.getGovRqstId());
            } else {
                try {
                    // Update the reminder sending time for the corresponding record id
                    LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                    // Keys match placeholder positions, as in the bdi_tbl_15 update further down,
                    // where 1 and 2 fill its two question marks.
                    parmas.put(1, req.getGovRqstId());
                    JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                            CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                            "Updating Sending Time for " + req.getGovRqstId() + " Group of Approvers",
                            ConstantParams.UPDATE_REMIND_EMAIL,
                            parmas, 9100);
                } catch (Exception se) {
                    // This failure record uses code 53551, as updateSameEmailResult does, not the
                    // 53550 of the read paths.
                    CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                            ",Updating Sending Time for " + req.getGovRqstId() + " Group of Approvers," + "UMDH DB Update error" + ",0,53551,1");
                    stackTrace = new StringWriter();
                    se.printStackTrace(new PrintWriter(stackTrace));
                    CentralizedCommunicationManager.fileloger.error(se.getMessage() + "\n" + stackTrace.toString());
                    throw new SQLException("Updating Sending Time for " + req.getGovRqstId() + " Group of Approvers" + ": Failed to prepare sql statement for updating remind sending date.");
                }
            }
        }
    }

    /**
     * Writes the approver's revEmailDate into updateSql for every request id of each approver
     * whose isReceiveEmail() is true; other approvers are skipped. updateSql must take the date as
     * its first parameter and the request id as its second. A failure aborts the whole loop with
     * an SQLException, leaving later approvers untouched and earlier updates in place.
     */
    protected void updateApprovalSendTime(Connection connUMDH, String updateSql, List<Approver> approversList, String groupId,
                                          int task_id, int attemptNo, int step) throws SQLException {
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                ",Updating Sending Time for " + groupId + " Group of Approvers" + "," + "" + ",0,0,0");

        // This loop and the prints after it only write to standard output.
        for (Approver  approver: approversList) {
            System.out.println("approver isReceiveEmail "+ approver.isReceiveEmail);
            System.out.println("approver isReceiveEmail "+ approver.isReceiveEmail());
        }
        System.out.println(approversList);
        for (Approver approver : approversList) {
            System.out.println(approver + " " + approver.isReceiveEmail()+" "+approver.getRequestIds()+" "+approver.getRevEmailDate());
            if (approver.isReceiveEmail() ) {
                try {
                    for (Integer rid : approver.getRequestIds()) {
                        // Update the sending time for the corresponding record id
                        LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                        // Every id is bound with the approver's single revEmailDate, so all of one
                        // approver's requests get the same send time.
                        parmas.put(1, approver.getRevEmailDate());
                        parmas.put(2, rid);
                        JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                                CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                                "Updating Sending Time for " + groupId + " Group of Approvers",
                                updateSql,
                                parmas, 9100);

                    }
                    // The type 4 and 5 ids go through the same updateSql and date as the others.
                    for (Integer rid : approver.getRequestIdsFor45()) {
                        // Update the sending time for the corresponding record id
                        LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                        parmas.put(1, approver.getRevEmailDate());
                        parmas.put(2, rid);
                        JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                                CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                                "Updating Sending Time for " + groupId + " Group of Approvers",
                                updateSql,
                                parmas, 9100);

                    }
                } catch (Exception e) {
                    // Unlike the read paths, this handler writes no failure record to jdbcLogger.
                    // Because it rethrows, the success record at the end is not written either.
                    stackTrace = new StringWriter();
                    e.printStackTrace(new PrintWriter(stackTrace));
                    CentralizedCommunicationManager.fileloger.error(e.getMessage() + "\n" + stackTrace.toString());
                    throw new SQLException("Updating Sending Time for " + groupId + " Group of Approvers" + ": Failed to update approval request sending date.");
                }
            }
        }



        // Written only when the updates of every selected approver succeeded.
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                ",Updating Sending Time for " + groupId + " Group of Approvers" + "," + "" + ",1,0,0");
    }

    /**
     * For each request with a previous gov request id above 0 (set by getRequests for GROUP_TWO),
     * runs updateSql with that id as its only parameter. Failures go to the file log and the loop
     * moves on, so it always finishes and the success record is always written. Errors inside the
     * try never leave the method.
     */
    public void updatePrevStatus(Connection connUMDH, String updateSql, List<Request> requests2nd, int task_id, int attemptNo, int step) throws Exception {
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                ",Updating no response status" + "," + "" + ",0,0,0");



        for (Request request: requests2nd) {
            // Ids of 0 or below are skipped; getRequests stores 0 when the previous id column is
            // null.
            if (request.getPrevgovRqstId() > 0) {
                try {
                    // Update the no response status of the previous request
                    LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                    parmas.put(1, request.getPrevgovRqstId());
                    JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                            CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                            "Updating no response status",
                           updateSql,
                            parmas, 9100);
                } catch (Exception e) {
                    // The error is logged without a jdbcLogger failure record, and the next
                    // request is tried.
                    stackTrace = new StringWriter();
                    e.printStackTrace(new PrintWriter(stackTrace));
                    CentralizedCommunicationManager.fileloger.error(e.getMessage() + "\n" + stackTrace.toString());
                }
            }
        }
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                ",Updating no response status" + "," + "" + ",1,0,0");
    }

    /**
     * Runs one associate-table update per distinct key for each approval type in initialReqs and
     * picks the statement by type. Types 1, 999, 4, 5 and 6 each have their own statement, types 2
     * and 3 share one, and any other type, including 7 and 0, gets no update. A GROUP_ONE
     * getRequests call on this instance must fill initialReqs first; with an empty map only the
     * start and success records are written.
     */
    public void updateInitialReqsAssociateTl(Connection connUMDH, int task_id, int attemptNo, int step)
            throws SQLException {
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                ",Updating Associate Table for Initial Tickets" + "," + "" + ",0,0,0");



        // HashMap iteration gives the approval types in no fixed order, so the statements for
        // different types can run in any order.
        for (Map.Entry<Integer, List<Request>> entry : initialReqs.entrySet()) {
            // update access request associate tables related info
            System.out.println("entry.getKey() " + entry.getKey());
            // Deduplicates by approval ref id. An id is added only after its update returns. With
            // ref ids 10, 10, 11, two updates run; if the update for 10 throws, the second 10
            // tries it again.
            if (entry.getKey() == 1) {
                Set<Integer> unique = new HashSet<>();
                for (Request req : entry.getValue()) {
                    try {
                        // Prepare SQL statement to update the status for the corresponding record id
                        if (!unique.contains(req.getApprovalRefId())) {
                            LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                            parmas.put(1, req.getApprovalRefId());
                            JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                                    "Updating Associate Table for Initial Tickets",
                                    ConstantParams.UPDATE_INITIAL_REQUEST_ASSOCIATETL_1,
                                    parmas, 9100);
                            unique.add(req.getApprovalRefId());
                        }
                    } catch (Exception e) {
                        stackTrace = new StringWriter();
                        e.printStackTrace(new PrintWriter(stackTrace));
                        CentralizedCommunicationManager.fileloger.error("Failed to update associate table for initial " +
                                "request \\(gov request id is " + req.govRqstId + "\\)\n"
                                + e.getMessage() + "\n" + stackTrace.toString());
                    }
                }
            } else if (entry.getKey() == 2 || entry.getKey() == 3) {
                Set<Integer> unique = new HashSet<>();
                for (Request req : entry.getValue()) {
                    try {
                        // Prepare SQL statement to update the status for the corresponding record id
                        if (!unique.contains(req.getApprovalRefId())) {
                            System.out.println("req.getApprovalRefId() " + req.getApprovalRefId());
                            LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                            parmas.put(1, req.getApprovalRefId());
                            // Types 2 and 3 share UPDATE_INITIAL_REQUEST_ASSOCIATETL_2, but each
                            // type has its own set, so a ref id present under both types is
                            // updated twice.
                            JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                                    "Updating Associate Table for Initial Tickets",
                                    ConstantParams.UPDATE_INITIAL_REQUEST_ASSOCIATETL_2,
                                    parmas, 9100);
                            unique.add(req.getApprovalRefId());
                        }
                    } catch (Exception e) {
                        stackTrace = new StringWriter();
                        e.printStackTrace(new PrintWriter(stackTrace));
                        CentralizedCommunicationManager.fileloger.error("Failed to update associate table for initial " +
                                "request \\(gov request id is " + req.govRqstId + "\\)\n"
                                + e.getMessage() + "\n" + stackTrace.toString());
                    }
                }
            } else if (entry.getKey() == 999) {
                // Key 999 follows the same ref-id rule with UPDATE_INITIAL_REQUEST_ASSOCIATETL_3.
                Set<Integer> unique = new HashSet<>();
                for (Request req : entry.getValue()) {
                    try {
                        // Prepare SQL statement to update the status for the corresponding record id
                        if (!unique.contains(req.getApprovalRefId())) {
                            LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                            parmas.put(1, req.getApprovalRefId());

                            JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                                    "Updating Associate Table for Initial Tickets",
                                   ConstantParams.UPDATE_INITIAL_REQUEST_ASSOCIATETL_3,
                                    parmas, 9100);

                            unique.add(req.getApprovalRefId());
                        }
                    } catch (Exception e) {
                        stackTrace = new StringWriter();
                        e.printStackTrace(new PrintWriter(stackTrace));
                        CentralizedCommunicationManager.fileloger.error("Failed to update associate table for initial " +
                                "request \\(gov request id is " + req.govRqstId + "\\)\n"
                                + e.getMessage() + "\n" + stackTrace.toString());
                    }
                }
            } else if (entry.getKey() == 4) {
                Set<String> unique = new HashSet<>();
                for (Request req : entry.getValue()) {
                    try {
                        String refId = String.valueOf(req.getApprovalRefId());
                        // Prepare SQL statement to update the status for the corresponding record id
                        if (!unique.contains(refId)) {
                            LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                            parmas.put(1, req.getApprovalRefId());
                            // Types 4 and 5 bind two parameters: the approval ref id, then the
                            // user id.
                            parmas.put(2, req.getUserId());
                            JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                                    "Updating Associate Table for Initial Tickets",
                                    ConstantParams.UPDATE_INITIAL_REQUEST_ASSOCIATETL_4,
                                    parmas, 9100);
                            unique.add(refId + "." + req.getUserId());
                        }
                    } catch (Exception e) {
                        stackTrace = new StringWriter();
                        e.printStackTrace(new PrintWriter(stackTrace));
                        CentralizedCommunicationManager.fileloger.error("Failed to update associate table for initial " +
                                "request \\(access request id is " + req.approvalRefId + "\\)\n"
                                + e.getMessage() + "\n" + stackTrace.toString());
                    }
                }
            } else if (entry.getKey() == 5) {
                // Same two-parameter update as type 4, using UPDATE_INITIAL_REQUEST_ASSOCIATETL_5.
                Set<String> unique = new HashSet<>();
                for (Request req : entry.getValue()) {
                    try {
                        String refId = String.valueOf(req.getApprovalRefId());
                        // Prepare SQL statement to update the status for the corresponding record id
                        if (!unique.contains(refId)) {
                            LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                            parmas.put(1, req.getApprovalRefId());
                            parmas.put(2, req.getUserId());
                            JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                                    "Updating Associate Table for Initial Tickets",
                                    ConstantParams.UPDATE_INITIAL_REQUEST_ASSOCIATETL_5,
                                    parmas, 9100);
                            unique.add(refId + "." + req.getUserId());
                        }
                    } catch (Exception e) {
                        stackTrace = new StringWriter();
                        e.printStackTrace(new PrintWriter(stackTrace));
                        CentralizedCommunicationManager.fileloger.error("Failed to update associate table for initial " +
                                "request \\(access request id is " + req.approvalRefId + "\\)\n"
                                + e.getMessage() + "\n" + stackTrace.toString());
                    }
                }
            } else if (entry.getKey() == 6) {
                // Keyed on the user alone: two type-6 requests of one user with different ref ids
                // lead to a single update.
                Set<Integer> unique = new HashSet<>();
                for (Request req : entry.getValue()) {
                    try {
                        // Prepare SQL statement to update the status for the corresponding record id
                        if (!unique.contains(req.getUserId())) {
                            LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                            // The filter and the duplicate detection both use the user id.
                            parmas.put(1, req.getUserId());
                            JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                                    "Updating Associate Table for Initial Tickets",
                                   ConstantParams.UPDATE_INITIAL_REQUEST_ASSOCIATETL_6,
                                    parmas, 9100);
                            unique.add(req.getUserId());
                        }
                    } catch (Exception e) {
                        stackTrace = new StringWriter();
                        e.printStackTrace(new PrintWriter(stackTrace));
                        CentralizedCommunicationManager.fileloger.error("Failed to update associate table for initial " +
                                "request \\(user id is " + req.userId + "\\)\n"
                                + e.getMessage() + "\n" + stackTrace.toString());
                    }
                }
            }
        }

        // Written after all types, whatever individual updates failed.
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                ",Updating Associate Table for Initial Tickets" + "," + "" + ",1,0,0");
    }

    /**
     * Reads approval results from three queries (one built from productType, two fixed) and runs
     * UPDATE_SAME_EMAIL_RECORD for each row with status, approval date, comment, sent date and gov
     * request id. It then sets bdi_attrib_80 to 'P' in bdi_tbl_15 for each row of
     * FIND_ALREADY_APPROVED_ROLES. Any exception stops the remaining work and is only logged. The
     * method never throws, so callers cannot tell success from failure.
     */
    protected void updateSameEmailResult(Connection conn, int productType, int task_id, int attemptNo, int step) {
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                ",Updating same email result" + "," + "" + ",0,0,0");

        List<Request> requests = new LinkedList<>();

        try {
            // ConstantParams.UPDATE_SAME_EMAIL_RESULT123 builds the first query from productType;
            // the two queries that follow are fixed strings.
            List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(CentralizedCommunicationManager.jdbcLogger,
                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                    "Updating same email result",
                    ConstantParams.UPDATE_SAME_EMAIL_RESULT123(productType),
                    null, 9100);

            for (Map<String, Object> rs : rs1) {
                // All three queries use the same five-column conversion. Dates are reshaped by
                // getTime before Date.valueOf parses them.
                int govRqstId = (rs.get("bdi_attrib_422") != null) ? Integer.parseInt(rs.get("bdi_attrib_422").toString()) : null ;
                String approvalStatus = (rs.get("bdi_attrib_425") != null) ? rs.get("bdi_attrib_425").toString() : null;
                Date approvalDt = (rs.get("bdi_attrib_426") != null) ? Date.valueOf(CommunicationService.getTime(rs.get("bdi_attrib_426").toString())) : null ;
                String approverComment = (rs.get("bdi_attrib_430") != null) ? rs.get("bdi_attrib_430").toString() : null;
                Date approvalReqSentDt = (rs.get("bdi_attrib_432") != null) ? Date.valueOf(CommunicationService.getTime(rs.get("bdi_attrib_432").toString())) : null;

                Request rq = new Request(govRqstId,approvalStatus,approvalDt,approverComment,approvalReqSentDt);
                requests.add(rq);
            }


            // rs1 is reused. Rows from all three queries pile up in requests before any update
            // runs, so if a later query fails, no record is updated.
            rs1 = JsonToMapConveter.getQueryResult(CentralizedCommunicationManager.jdbcLogger,
                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                    "Updating same email result",
                    ConstantParams.UPDATE_SAME_EMAIL_RESULT5,
                    null, 9100);


            for (Map<String, Object> rs : rs1) {
                int govRqstId = (rs.get("bdi_attrib_422") != null) ? Integer.parseInt(rs.get("bdi_attrib_422").toString()) : null ;
                String approvalStatus = (rs.get("bdi_attrib_425") != null) ? rs.get("bdi_attrib_425").toString() : null;
                Date approvalDt = (rs.get("bdi_attrib_426") != null) ? Date.valueOf(CommunicationService.getTime(rs.get("bdi_attrib_426").toString())) : null ;
                String approverComment = (rs.get("bdi_attrib_430") != null) ? rs.get("bdi_attrib_430").toString() : null;
                Date approvalReqSentDt = (rs.get("bdi_attrib_432") != null) ? Date.valueOf(CommunicationService.getTime(rs.get("bdi_attrib_432").toString())) : null;

                Request rq = new Request(govRqstId,approvalStatus,approvalDt,approverComment,approvalReqSentDt);
                requests.add(rq);
            }

            rs1 = JsonToMapConveter.getQueryResult(CentralizedCommunicationManager.jdbcLogger,
                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                    "Updating same email result",
                    ConstantParams.UPDATE_SAME_EMAIL_RESULT6,
                    null, 9100);


            for (Map<String, Object> rs : rs1) {
                int govRqstId = (rs.get("bdi_attrib_422") != null) ? Integer.parseInt(rs.get("bdi_attrib_422").toString()) : null ;
                String approvalStatus = (rs.get("bdi_attrib_425") != null) ? rs.get("bdi_attrib_425").toString() : null;
                Date approvalDt = (rs.get("bdi_attrib_426") != null) ? Date.valueOf(CommunicationService.getTime(rs.get("bdi_attrib_426").toString())) : null ;
                String approverComment = (rs.get("bdi_attrib_430") != null) ? rs.get("bdi_attrib_430").toString() : null;
                Date approvalReqSentDt = (rs.get("bdi_attrib_432") != null) ? Date.valueOf(CommunicationService.getTime(rs.get("bdi_attrib_432").toString())) : null;

                Request rq = new Request(govRqstId,approvalStatus,approvalDt,approverComment,approvalReqSentDt);
                requests.add(rq);
            }
            // The gov request id goes last, as parameter 5. An exception on one row stops the
            // loop, leaving later rows unwritten while earlier ones stay updated.
            for (Request r : requests) {
                LinkedHashMap<Integer, Object> parmas = new LinkedHashMap<>();
                parmas.put(1, r.getApprovalStatus());
                parmas.put(2, new java.sql.Date(r.getApprovalDt().getTime()));
                parmas.put(3, r.getApproverComment());
                parmas.put(4, new java.sql.Date(r.getApprovalReqSentDt().getTime()));
                parmas.put(5, r.getGovRqstId());

                JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                            CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                            "Updating Requesting service",
                            ConstantParams.UPDATE_SAME_EMAIL_RECORD,
                            parmas, 9100);

            }

            // This runs only after every UPDATE_SAME_EMAIL_RECORD update has succeeded.
            rs1 = JsonToMapConveter.getQueryResult(CentralizedCommunicationManager.jdbcLogger,
                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                    "Getting information from table 28 where Status of approval = 'A' and email has not been sent",
                    ConstantParams.FIND_ALREADY_APPROVED_ROLES,
                    null, 9100);

            // For already approved roles whose email has not been sent, set the status in table 15 to 'P'.
            for (Map<String, Object> result: rs1 ) {
                LinkedHashMap<Integer, Object>  parmas = new LinkedHashMap<>();
                // The values are bound as the objects the result map holds: bdi_attrib_440 is
                // matched against bdi_tbl_15.bdi_attrib_10, and bdi_attrib_47 against
                // bdi_attrib_47.
                parmas.put(1, result.get("bdi_attrib_440"));
                parmas.put(2, result.get("bdi_attrib_47"));

                JsonToMapConveter.execUpdateSQL(CentralizedCommunicationManager.jdbcLogger,
                    CentralizedCommunicationManager.fileloger, task_id, attemptNo, step,
                        "Updating table 15 to P for value of approval status A",
                        "update bdi_tbl_15 set bdi_attrib_80='P' where bdi_attrib_10=? and bdi_attrib_47=?",
                        parmas, 9100);
            }

            CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                ",Updating same email result" + "," + "" + ",1,0,0");

        } catch (Exception e) {
            // Unlike the other failure records, the message field holds e.getMessage(). The
            // exception is not rethrown, so the caller carries on as if the step had run.
            CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(step) +
                    ",Updating same email result," + e.getMessage() + ",0,53551,1");

            stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            CentralizedCommunicationManager.fileloger.error(e.getMessage() + "\n" + stackTrace.toString());
        }

    }

    /**
     * Turns date text shaped like 'Wkd, DD Mon YYYY hh:mm:ss GMT' into 'YYYY-MM-DD' for
     * Date.valueOf. Null or empty input returns null. Text without a comma, or with too few
     * space-separated parts after it, throws ArrayIndexOutOfBoundsException.
     */
    public static String getTime(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        // Only the part after the first comma is used, which drops the weekday; anything after a
        // second comma is ignored.
        String[] res = s.split(",");

        String res1 = res[1];

        // Both suffixes are removed. Once ' GMT' is gone, the second replace only changes a ' GM'
        // not followed by T. Neither affects the tokens read below.
        res1 = res1.replace(" GMT", "");
        res1 = res1.replace(" GM", "");

        String month = "";

        // The month is found by searching the remaining text for each three-letter English
        // abbreviation in calendar order, and the first hit wins. If none is found, month stays
        // empty, the result looks like 'YYYY--DD', and Date.valueOf rejects it.
        if (res1.contains("Jan")) {
            month = "01";
        } else if (res1.contains("Feb")) {
            month = "02";
        } else if (res1.contains("Mar")) {
            month = "03";
        } else if (res1.contains("Apr")) {
            month = "04";
        } else if (res1.contains("May")) {
            month = "05";
        } else if (res1.contains("Jun")) {
            month = "06";
        } else if (res1.contains("Jul")) {
            month = "07";
        } else if (res1.contains("Aug")) {
            month = "08";
        } else if (res1.contains("Sep")) {
            month = "09";
        } else if (res1.contains("Oct")) {
            month = "10";
        } else if (res1.contains("Nov")) {
            month = "11";
        } else if (res1.contains("Dec")) {
            month = "12";
        }

        // The text starts with a space, so split gives an empty first token. ' DD Mon YYYY
        // hh:mm:ss' becomes ['', 'DD', 'Mon', 'YYYY', 'hh:mm:ss'], which is why the day is token 1
        // and the year token 3.
        String[] ans = res1.split(" ");

        StringBuilder sb = new StringBuilder();

        // Day and year are copied as written, so a one-digit day stays one digit; Date.valueOf
        // accepts that.
        sb.append(ans[3]);
        sb.append("-");
        sb.append(month);
        sb.append("-");
        sb.append(ans[1]);

        System.out.println("############  "+sb.toString());
        // The result is also printed to standard output.
        return sb.toString();
    }

}
