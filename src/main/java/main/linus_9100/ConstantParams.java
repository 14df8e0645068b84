/*
 * Holds the SQL text, and a few methods that build SQL, for a workflow over bdi_tbl_28 rows that
 * are keyed by type (bdi_attrib_423), level (bdi_attrib_424) and a flag in bdi_attrib_431 that is
 * either 1 or 2. Some queries find unsent rows whose turn has come: level 1 rows, or higher-level
 * rows whose level below holds an 'A' in bdi_attrib_425. Others pair an unsent flag-2 row with a
 * flag-1 row sent at least 8 days ago, or find flag-1 rows sent 5 or 6 days ago that have no
 * reminder stamp yet. The UPDATE statements then record the send date, the reminder stamp or an
 * 'N' status. Task rows in bdi_tbl_34 are closed with a result code and copied into bdi_tbl_35.
 */
package main.linus_9100;

/**
 * Every member is static and protected, so classes in this package or subclasses read them without
 * an instance, and the class keeps no other state.
 */
public class ConstantParams {

    protected static final String FIND_EMAIL_HOST = "SELECT bdi_attrib_115, bdi_attrib_116, bdi_attrib_117 FROM bdi_tbl_16";

    protected static final String EMAIL_SUBJECT = "Requests Waiting for your Approval";

    protected static final String REQUEST_LINK = "functional-approval-management?email_id=";

    protected static final String REQUEST_LINK_45="/access-approvals?email_id=";

    /**
     * Unlike the literal strings, this value comes from a method call, so it is fixed once when
     * the class is first initialized and is not inlined at compile time; it depends on
     * EmailService being usable at that moment.
     */
    protected static final String TEAM_NAME = EmailService.getTeamName();

    protected static final String GROUP_ONE="1";

    protected static final String GROUP_TWO="2";

    protected static final String GROUP_REMIND="Remind";

    /**
     * Type 4 only: the inner query groups unsent, undecided flag-1 rows at level 2 or above by
     * bdi_attrib_400, 47, 423, 342 and 422, keeping the lowest level as level. The outer filter
     * keeps a group only if a row with the same 400, 47, 423 and 342 at level minus one has 'A' in
     * bdi_attrib_425. Example: a pending level 3 row whose level 2 row has 'A' gives a sum of 1
     * and is returned; if that level 2 row is 'N' the sum is 0, and with no level 2 row the sum is
     * NULL, so both drop out.
     */
    protected static final String FIND_FIRST_APPROVERS_4 = "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429 " +
        "  from (select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, min(bdi_attrib_424) as level " +
        "  from bdi_tbl_28 " +
        "  where bdi_attrib_424 >= 2 and bdi_attrib_431 = 1 and bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_423 = 4 " +
        "  group by bdi_attrib_400, bdi_attrib_47, bdi_attrib_423, bdi_attrib_342, bdi_attrib_422) as t1 " +
        "  where (select sum(case when t2.bdi_attrib_425 = 'A' then 1 else 0 end) from bdi_tbl_28 t2 " +
        "  where t1.bdi_attrib_400 = t2.bdi_attrib_400 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_342 = t2.bdi_attrib_342 and t1.level = t2.bdi_attrib_424+1) > 0";

    /**
     * Same pattern as the type 4 query, but groups and matches the level below on bdi_attrib_440
     * and 47 instead of 400 and 342, and selects type 5.
     */
    protected static final String FIND_FIRST_APPROVERS_5 = "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429 " +
        "  from (select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, min(bdi_attrib_424) as level " +
        "  from bdi_tbl_28 " +
        "  where bdi_attrib_424 >= 2 and bdi_attrib_431 = 1 and bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_423 = 5 " +
        "  group by bdi_attrib_440, bdi_attrib_47, bdi_attrib_423, bdi_attrib_422) as t1 " +
        "  where (select sum(case when t2.bdi_attrib_425 = 'A' then 1 else 0 end) from bdi_tbl_28 t2 " +
        "  where t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.level = t2.bdi_attrib_424+1) > 0";

    /**
     * Type 6 variant: the level below is matched on bdi_attrib_47 and 423 alone, so any 'A' row
     * one level down for the same bdi_attrib_47 is enough.
     */
    protected static final String FIND_FIRST_APPROVERS_6 = "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429 " +
        "  from (select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, min(bdi_attrib_424) as level " +
        "  from bdi_tbl_28 " +
        "  where bdi_attrib_424 >= 2 and bdi_attrib_431 = 1 and bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_423 = 6 " +
        "  group by bdi_attrib_47, bdi_attrib_423,bdi_attrib_422) as t1 " +
        "  where (select sum(case when t2.bdi_attrib_425 = 'A' then 1 else 0 end) from bdi_tbl_28 t2 " +
        "  where t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.level = t2.bdi_attrib_424+1) > 0";

    /**
     * Pairs a type 4 flag-1 row t1 that was sent but has nothing in bdi_attrib_426 with a flag-2
     * row t2 at the same level and keys that is still unsent. The WHERE tests on t2 drop unmatched
     * rows, so the left join acts as an inner join. datediff counts whole days, so t1 sent 8 days
     * ago qualifies and 7 days ago does not. The last column is t1's bdi_attrib_422, next to t2's
     * columns.
     */
    protected static final String FIND_SECOND_APPROVERS_4 = "select t2.bdi_attrib_422, t2.bdi_attrib_400, t2.bdi_attrib_47, t2.bdi_attrib_440, t2.bdi_attrib_423, t2.bdi_attrib_342, t2.bdi_attrib_427, t2.bdi_attrib_428, t2.bdi_attrib_429, t1.bdi_attrib_422 " +
        "   from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2 " +
        "  on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_342 = t2.bdi_attrib_342 and t1.bdi_attrib_424 = t2.bdi_attrib_424 " +
        "  where t1.bdi_attrib_423 = 4 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1 " +
        "  and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 and datediff(sysdate(), t1.bdi_attrib_432) >= 8";

    /**
     * Type 5 variant of the pairing: bdi_attrib_342 is left out of the join, so rows with
     * different 342 values can pair.
     */
    protected static final String FIND_SECOND_APPROVERS_5 ="select t2.bdi_attrib_422, t2.bdi_attrib_400, t2.bdi_attrib_47, t2.bdi_attrib_440, t2.bdi_attrib_423, t2.bdi_attrib_342, t2.bdi_attrib_427, t2.bdi_attrib_428, t2.bdi_attrib_429, t1.bdi_attrib_422 " +
        "   from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2 " +
        "  on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_424 = t2.bdi_attrib_424 " +
        "  where t1.bdi_attrib_423 = 5 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1 " +
        "  and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 and datediff(sysdate(), t1.bdi_attrib_432) >= 8";


    /**
     * Type 6 variant: the join uses only type, bdi_attrib_47 and level, so bdi_attrib_440 and 342
     * need not match.
     */
    protected static final String FIND_SECOND_APPROVERS_6 = "select t2.bdi_attrib_422, t2.bdi_attrib_400, t2.bdi_attrib_47, t2.bdi_attrib_440, t2.bdi_attrib_423, t2.bdi_attrib_342, t2.bdi_attrib_427, t2.bdi_attrib_428, t2.bdi_attrib_429, t1.bdi_attrib_422 " +
        "   from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2 " +
        "  on t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_424 = t2.bdi_attrib_424 " +
        "  where t1.bdi_attrib_423 = 6 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1 " +
        "  and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 and datediff(sysdate(), t1.bdi_attrib_432) >= 8";


    // update request_sending_date
    protected static final String UPDATE_APPROVAL_REQUEST_SEND_DATE = "UPDATE bdi_tbl_28 SET bdi_attrib_432=? WHERE bdi_attrib_422=?";

    //Get details to send reminder emails 5 to 7 days after the request was sent
    protected static final String FIND_REMIND_APPROVERS_4 = "select t1.bdi_attrib_422, t1.bdi_attrib_400, t1.bdi_attrib_47, t1.bdi_attrib_440, t1.bdi_attrib_423, t1.bdi_attrib_342, t1.bdi_attrib_427, t1.bdi_attrib_428, t1.bdi_attrib_429, t1.bdi_attrib_432 " +
        "  from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2 " +
        "  on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_342 = t2.bdi_attrib_342 and t1.bdi_attrib_424 = t2.bdi_attrib_424 " +
        "  where t1.bdi_attrib_423 = 4 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1 "  +
        "  and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 and t1.bdi_attrib_441 is null " +
        " and (datediff(sysdate(), t1.bdi_attrib_432) >= 5 and datediff(sysdate(), t1.bdi_attrib_432) < 7)";

    //Get details to send reminder emails 5 to 7 days after the request was sent
    protected static final String FIND_REMIND_APPROVERS_5 = "select t1.bdi_attrib_422, t1.bdi_attrib_400, t1.bdi_attrib_47, t1.bdi_attrib_440, t1.bdi_attrib_423, t1.bdi_attrib_342, t1.bdi_attrib_427, t1.bdi_attrib_428, t1.bdi_attrib_429, t1.bdi_attrib_432 " +
        "  from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2 " +
        "  on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_424 = t2.bdi_attrib_424 " +
        "  where t1.bdi_attrib_423 = 5 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1 "  +
        "  and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 and t1.bdi_attrib_441 is null " +
        " and (datediff(sysdate(), t1.bdi_attrib_432) >= 5 and datediff(sysdate(), t1.bdi_attrib_432) < 7)";

    //Get details to send reminder emails 5 to 7 days after the request was sent
    protected static final String FIND_REMIND_APPROVERS_6 = "select t1.bdi_attrib_422, t1.bdi_attrib_400, t1.bdi_attrib_47, t1.bdi_attrib_440, t1.bdi_attrib_423, t1.bdi_attrib_342, t1.bdi_attrib_427, t1.bdi_attrib_428, t1.bdi_attrib_429, t1.bdi_attrib_432 " +
        "  from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2 " +
        "  on t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_424 = t2.bdi_attrib_424 " +
        "  where t1.bdi_attrib_423 = 6 and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1 "  +
        "  and t2.bdi_attrib_432 is null and t1.bdi_attrib_441 is null and t2.bdi_attrib_431 = 2 and (datediff(sysdate(), t1.bdi_attrib_432) >= 5 and datediff(sysdate(), t1.bdi_attrib_432) < 7)";

    //Update previous approver status
    protected static final String UPDATE_PREV_APPROVER_STATUS = "UPDATE bdi_tbl_28 SET bdi_attrib_425='N' WHERE bdi_attrib_422=?";

    //Update reminder email record
    protected static final String UPDATE_REMIND_EMAIL = "UPDATE bdi_tbl_28 SET bdi_attrib_441=now() WHERE bdi_attrib_422=?";

    //Update status to 3
     protected static final String UPDATE_INITIAL_REQUEST_ASSOCIATETL_1 = "UPDATE bdi_tbl_30 SET bdi_attrib_448=3, bdi_attrib_464=null WHERE bdi_attrib_440=?";

    //Update flow step to 12
     protected static final String UPDATE_INITIAL_REQUEST_ASSOCIATETL_2 = "update bdi_tbl_1071 set bdi_attrib_1713=12, bdi_attrib_1719=null where bdi_attrib_1099=?";

    //Update flow step to 12
     protected static final String UPDATE_INITIAL_REQUEST_ASSOCIATETL_3 = "update bdi_tbl_1071 set bdi_attrib_1713=12,bdi_attrib_1719=null where bdi_attrib_1099=?";

    //Update approval status to 3
     protected static final String UPDATE_INITIAL_REQUEST_ASSOCIATETL_4 = "update bdi_tbl_26 set bdi_attrib_388=3,bdi_attrib_389 = NULL where bdi_attrib_342=? and bdi_attrib_47=?";

    //Update approval status to P
     protected static final String UPDATE_INITIAL_REQUEST_ASSOCIATETL_5 = "update bdi_tbl_15 set bdi_attrib_80='P' where bdi_attrib_10=? and bdi_attrib_47=?";

    //Update approval status to 3
     protected static final String UPDATE_INITIAL_REQUEST_ASSOCIATETL_6 = "update bdi_tbl_13 set bdi_attrib_58=3,bdi_attrib_69 = NULL where bdi_attrib_47=?";

     /**
      * Builds the statement that closes a bdi_tbl_34 task row by setting bdi_attrib_568 to the
      * current time and bdi_attrib_569 to a code chosen by the outcome.
      */
     protected static String getQueryForUpdateTask(int task_id, boolean isTaskSucceed, String msg) {
         if (isTaskSucceed) {
             // Success writes code 100 and leaves bdi_attrib_572 untouched; task_id is an int, so
             // it is appended without quotes.
             return "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=100 where bdi_attrib_560=" + task_id;
         } else {
             // escape the message so it stays inside the SQL string literal
             String safeMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "''");
             // Failure writes code 25 and the message. Example: it's becomes it''s, and a
             // backslash is doubled. A null msg stays null, so the concatenation stores the four
             // letters null inside the quotes.
             return "update bdi_tbl_34 set bdi_attrib_568=now(), bdi_attrib_569=25 ,bdi_attrib_572='"+safeMsg+"' where bdi_attrib_560=" + task_id;
         }
     }

    /**
     * Builds the query for level 1 flag-1 rows that are unsent and undecided, for every type in
     * typeIds.
     */
    protected static String FIND_FIRST_APPROVERS_ALL(int[] typeIds) {
        StringBuilder sb = new StringBuilder();
        // Example: {1, 2, 3} gives "1,2,3," here.
        for(int element:typeIds){
            sb.append(element).append(",");//appending string with ,
        }
        // Cuts the trailing comma, so {1, 2, 3} becomes "1,2,3". typeIds must not be empty: length
        // 0 makes this setLength(-1), which throws StringIndexOutOfBoundsException.
        sb.setLength(sb.length() - 1);
        // Prints the joined id list to standard output on every call.
        System.out.println("SB"+sb.toString());
        // The list is placed raw inside IN (...); only ints can reach it, so no quoting is needed.
        return "select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429 " +
            "  from bdi_tbl_28 where bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_424 = 1 and bdi_attrib_431 = 1 and bdi_attrib_423 in (" + sb.toString() + ")";
    }

    /**
     * Variant of the next-level lookup for one type id. Groups match on bdi_attrib_400 and 440,
     * and the join demands only a row one level below, with no check of its bdi_attrib_425 value.
     */
    protected static String FIND_FIRST_APPROVERS_123(int typeId){
        // The inner join repeats a t1 group once for each matching row one level down. The final
        // GROUP BY on bdi_attrib_422 folds those repeats into one row per value, and
        // bdi_attrib_425 is returned as an extra last column.
        return "select t1.bdi_attrib_422, t1.bdi_attrib_400, t1.bdi_attrib_47, t1.bdi_attrib_440, t1.bdi_attrib_423, t1.bdi_attrib_342, t1.bdi_attrib_427, t1.bdi_attrib_428, t1.bdi_attrib_429 ,t1.bdi_attrib_425 " +
            "from (select bdi_attrib_422, bdi_attrib_400, bdi_attrib_47, bdi_attrib_440, bdi_attrib_423, bdi_attrib_342, bdi_attrib_427, bdi_attrib_428, bdi_attrib_429, min(bdi_attrib_424) as level, bdi_attrib_425 " +
            "from bdi_tbl_28  where bdi_attrib_424 >= 2 and bdi_attrib_431 = 1 and bdi_attrib_426 is null and bdi_attrib_432 is null and bdi_attrib_423 = " + typeId +" " +
            "group by bdi_attrib_400, bdi_attrib_440, bdi_attrib_423, bdi_attrib_422) as t1 " +
            " inner join bdi_tbl_28 t2 on " +
            " t1.bdi_attrib_400 = t2.bdi_attrib_400 and t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.level = t2.bdi_attrib_424+1" +
            " group by bdi_attrib_422;  " ;
    }

    /**
     * Pairing query for a given type id, joining on bdi_attrib_400 and 440 in place of 47 and 342;
     * the 8-day rule and the t1 id in the last column match the fixed-type versions.
     */
    protected static String FIND_SECOND_APPROVERS_123(int typeId){
        return "select t2.bdi_attrib_422, t2.bdi_attrib_400, t2.bdi_attrib_47, t2.bdi_attrib_440, t2.bdi_attrib_423, t2.bdi_attrib_342, t2.bdi_attrib_427, t2.bdi_attrib_428, t2.bdi_attrib_429, t1.bdi_attrib_422 " +
            "  from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2 " +
            "  on t1.bdi_attrib_400 = t2.bdi_attrib_400 and t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_424 = t2.bdi_attrib_424 " +
            "  where t1.bdi_attrib_423 = "+ typeId +" and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1 " +
            "  and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 and datediff(sysdate(), t1.bdi_attrib_432) >= 8";
    }

    /**
     * Selects flag-1 rows t1 of this type that were sent 5 or 6 days ago, lack a bdi_attrib_441
     * stamp and have an unsent flag-2 partner. Once UPDATE_REMIND_EMAIL sets bdi_attrib_441 to
     * now(), the row no longer matches, so each row is picked at most once. A row sent 7 days ago
     * matches neither this query (7 is not below 7) nor the pairing query (7 is below 8).
     */
    protected static String FIND_REMIND_APPROVERS_123(int typeId){
        return "select t1.bdi_attrib_422, t1.bdi_attrib_400, t1.bdi_attrib_47, t1.bdi_attrib_440, t1.bdi_attrib_423, t1.bdi_attrib_342, t1.bdi_attrib_427, t1.bdi_attrib_428, t1.bdi_attrib_429, t1.bdi_attrib_432 " +
            "  from bdi_tbl_28 as t1 left join bdi_tbl_28 as t2 " +
            "  on t1.bdi_attrib_400 = t2.bdi_attrib_400 and t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_424 = t2.bdi_attrib_424 " +
            "  where t1.bdi_attrib_423 = " + typeId + " and t1.bdi_attrib_432 is not null and t1.bdi_attrib_426 is null and t1.bdi_attrib_431 = 1 "  +
            "  and t2.bdi_attrib_432 is null and t2.bdi_attrib_431 = 2 and t1.bdi_attrib_441 is null " +
            "and (datediff(sysdate(), t1.bdi_attrib_432) >= 5 and datediff(sysdate(), t1.bdi_attrib_432) < 7)";
    }

    /**
     * Inserts one bdi_front_updates row holding the two ints and the current time; the values are
     * appended unquoted, which works only because they are ints.
     */
    protected static String UPDATE_FRONT_TASKS(int btask, int buc){
        return "insert into bdi_front_updates (bdiapp_task, bdi_uc, updt_dt) values ("+ btask +", " + buc + ", now())";
    }

    // same email result query used to prefill approvers, by product type
    protected static String UPDATE_SAME_EMAIL_RESULT123(int productType){
        // The type decides which donor types in bdi_attrib_423 are matched: 1 and 2 both use types
        // 2 and 3, and 3 uses types 1 and 3.
        if(productType == 1){
            // Matches each row t1 with no bdi_attrib_425 value to a donor row t2 with the same
            // bdi_attrib_440 and 429 that is decided. The four t2 columns are in the order of the
            // first four placeholders of UPDATE_SAME_EMAIL_RECORD, and t1's id fits its last one.
            return "select t1.bdi_attrib_422, t2.bdi_attrib_425, t2.bdi_attrib_426, t2.bdi_attrib_430, t2.bdi_attrib_432 from bdi_tbl_28 t1 " +
                "   inner join " +
                "  (select bdi_attrib_440, bdi_attrib_429, bdi_attrib_425, bdi_attrib_426, bdi_attrib_430, bdi_attrib_432 from bdi_tbl_28 where bdi_attrib_425 is not null and bdi_attrib_423 in (2,3)) t2 " +
                "  on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_429 = t2.bdi_attrib_429 " +
                "  where t1.bdi_attrib_425 is null and t2.bdi_attrib_426 is not null";
        } else if(productType == 2) {
            // Same text as the product type 1 branch.
            return "select t1.bdi_attrib_422, t2.bdi_attrib_425, t2.bdi_attrib_426, t2.bdi_attrib_430, t2.bdi_attrib_432 from bdi_tbl_28 t1 " +
                "   inner join " +
                "  (select bdi_attrib_440, bdi_attrib_429, bdi_attrib_425, bdi_attrib_426, bdi_attrib_430, bdi_attrib_432 from bdi_tbl_28 where bdi_attrib_425 is not null and bdi_attrib_423 in (2,3)) t2 " +
                "  on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_429 = t2.bdi_attrib_429 " +
                "  where t1.bdi_attrib_425 is null and t2.bdi_attrib_426 is not null";
        } else if(productType == 3) {
            // Donors here come from types 1 and 3, unlike the two branches above.
            return "select t1.bdi_attrib_422, t2.bdi_attrib_425, t2.bdi_attrib_426, t2.bdi_attrib_430, t2.bdi_attrib_432 from bdi_tbl_28 t1 " +
                "   inner join " +
                "  (select bdi_attrib_440, bdi_attrib_429, bdi_attrib_425, bdi_attrib_426, bdi_attrib_430, bdi_attrib_432 from bdi_tbl_28 where bdi_attrib_425 is not null and bdi_attrib_423 in (1,3)) t2 " +
                "  on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_429 = t2.bdi_attrib_429 " +
                "  where t1.bdi_attrib_425 is null and t2.bdi_attrib_426 is not null";
        } else {
            // Any product type other than 1, 2 or 3 lands here and gets no query.
            return "";
        }
    }

    // same email result query used to prefill approvers for type 5
    protected static String UPDATE_SAME_EMAIL_RESULT5 = "select t1.bdi_attrib_422, t2.bdi_attrib_425, t2.bdi_attrib_426, t2.bdi_attrib_430, t2.bdi_attrib_432 from bdi_tbl_28 t1 " +
        "   inner join " +
        "  (select bdi_attrib_440, bdi_attrib_47, bdi_attrib_429, bdi_attrib_425, bdi_attrib_426, bdi_attrib_430, bdi_attrib_432 from bdi_tbl_28 where bdi_attrib_425 is not null and bdi_attrib_423 =5) t2 " +
        "  on t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_429 = t2.bdi_attrib_429 " +
        "  where t1.bdi_attrib_425 is null and t2.bdi_attrib_426 is not null";

    // same email result query used to prefill approvers for type 6
    protected static String UPDATE_SAME_EMAIL_RESULT6 = "select t1.bdi_attrib_422, t2.bdi_attrib_425, t2.bdi_attrib_426, t2.bdi_attrib_430, t2.bdi_attrib_432 from bdi_tbl_28 t1 " +
        "   inner join " +
        "  (select bdi_attrib_47, bdi_attrib_429, bdi_attrib_425, bdi_attrib_426, bdi_attrib_430, bdi_attrib_432 from bdi_tbl_28 where bdi_attrib_425 is not null and bdi_attrib_423 =6) t2 " +
        "  on t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_429 = t2.bdi_attrib_429 " +
        "  where t1.bdi_attrib_425 is null and t2.bdi_attrib_426 is not null";

    // update same email prefill record
    protected static final String UPDATE_SAME_EMAIL_RECORD = "UPDATE bdi_tbl_28 SET bdi_attrib_425=?, bdi_attrib_426=?, bdi_attrib_430=?, bdi_attrib_432=? WHERE bdi_attrib_422=?";

    // copy the task row into the task details table
    protected static String update_task_details = "insert into bdi_tbl_35 (bdi_attrib_560,bdi_attrib_590,bdi_attrib_591,bdi_attrib_592,bdi_attrib_593,bdi_attrib_594,bdi_attrib_595) " +
        "select bdi_attrib_560,bdi_attrib_562,bdi_attrib_567,bdi_attrib_568,bdi_attrib_569,bdi_attrib_572,bdi_attrib_573 from bdi_tbl_34 where bdi_attrib_560 = ?";

    // find records approved at the highest level for type 5
    protected static String FIND_ALREADY_APPROVED_ROLES = "select t1.bdi_attrib_422, t1.bdi_attrib_400, t1.bdi_attrib_47, t1.bdi_attrib_440, t1.bdi_attrib_423, t1.bdi_attrib_342, t1.bdi_attrib_424, t1.bdi_attrib_425, t1.bdi_attrib_426, t1.bdi_attrib_430 " +
        "from bdi_tbl_28 t1 inner join " +
        "(select bdi_attrib_440, bdi_attrib_47, bdi_attrib_423, max(bdi_attrib_424) as level from bdi_tbl_28 where bdi_attrib_423 = 5 group by bdi_attrib_440, bdi_attrib_47, bdi_attrib_423) t2 on " +
        "t1.bdi_attrib_440 = t2.bdi_attrib_440 and t1.bdi_attrib_47 = t2.bdi_attrib_47 and t1.bdi_attrib_423 = t2.bdi_attrib_423 and t1.bdi_attrib_424 = t2.level " +
        "where t1.bdi_attrib_433 is null and t1.bdi_attrib_426 is not null and t1.bdi_attrib_425 = 'A' " +
        "group by t2.bdi_attrib_440, t2.bdi_attrib_47, t2.bdi_attrib_423, t2.level,t1.bdi_attrib_422";


}
