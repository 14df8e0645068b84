package main.linus_9100;

import com.edm.internal.EmailHost;
import com.edm.internal.JsonToMapConveter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CentralizedCommunicationManager {
	
	protected static Logger fileloger = LoggerFactory.getLogger("timeBased");
	protected static Logger jdbcLogger = LoggerFactory.getLogger(CentralizedCommunicationManager.class.getName());
	static String service_id = "9100";
	static int task_id = 0;
	static int attemptNo = 0;
	private static StringWriter stackTrace;
	private static Connection connUMDH = null;
	private static CommunicationService communicator = new CommunicationService();

	/**
	 * Expects exactly three arguments in this order: task id, attempt number and log level. Either
	 * number failing to parse throws before the try block, so no failure status is written for the
	 * task.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			throw new Exception(service_id + " Check arguments for this ingestion program.");
		}
		task_id = Integer.parseInt(args[0]);
		attemptNo = Integer.parseInt(args[1]);
		String logLevel = args[2];

		fileloger.info("File logger test 9100");
		String inputs = null;

		try {
			
			// Getting input details for a task.
			List<Map<String, Object>> result = JsonToMapConveter.getQueryResult(jdbcLogger, fileloger, task_id,
					attemptNo, 2, "Getting task details",
					"select bdi_attrib_562 from bdi_tbl_34 where bdi_attrib_560 = " + task_id, null, 9100);

			// Converting obtained input details into JSON.
			inputs = result.get(0).get("bdi_attrib_562").toString();
			// Uses only the first row of the task query. No row makes get(0) throw, and that is
			// reported as a task failure below.
			JSONObject obj = new JSONObject(inputs);
			int productType = obj.getInt("bdi_attrib_100");
			
			// The sixth comma-separated field is 0 here and 1 after execute finishes, marking
			// start and finish of the run.
			jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo)
			+ "," + Integer.toString(1) + ",9100-Linus.,,0,0,0");
			
			execute(productType);
			
			
			// Success is recorded only when every step of execute completed. A mid-run exception
			// records failure, but the earlier steps keep whatever they already sent or updated.
			JsonToMapConveter.updateTaskDetails(fileloger, "Success", task_id, "Ingestion", null, 9100);/* Success Update */
			jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo)
					+ "," + Integer.toString(1) + ",9100-Linus.,,1,0,0");

		} catch (Exception e) {
			// The trace goes to the file log, while the task record and the jdbc log receive only
			// the exception message.
			stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			fileloger.error(e.getMessage() + "\n" + stackTrace.toString());
			JsonToMapConveter.updateTaskDetails(fileloger, "Failure", task_id,"Ingestion", e.getMessage(), 9100);
			jdbcLogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo)
					+ "," + Integer.toString(1) + ",9100-Linus.," + e.getMessage() + ",0,90000,1");
			
		}
	}


	/**
	 * Steps run in a fixed order, each with its own trailing step number for logging. Each batch
	 * of emails is followed by an update to its send time or status, and the next batch's query
	 * runs after that. The connection passed to every step is connUMDH, which this class never
	 * assigns and so stays null.
	 */
	public static void execute(int productType) throws Exception {
		
		//update the initire requests with same_email=1

	    communicator.updateSameEmailResult(connUMDH, productType, task_id, attemptNo, 3);

		//get email host information
		EmailHost emailHost = communicator.getEmailHostInfo(connUMDH, task_id, attemptNo, 4);

		//############################# Send emails to approvals which are emailled for first time (Email Template-45) ############################ 

		List<Request> requests = communicator.getRequests(connUMDH, productType, ConstantParams.GROUP_ONE, task_id, attemptNo, 5);

		//get unique approver information
		Map<String,Approver> approverMap = communicator.getUniqueApprovers(requests);

		//send mail to corresponding Approver
		EmailService emailService = new EmailService();
		// The map is keyed per approver, so each approver gets one email covering all of their
		// requests.
		emailService.sendEmailToApprovals(emailHost, approverMap, ConstantParams.GROUP_ONE, task_id, attemptNo, 6);

		//update associated request ids approval email send date time
		communicator.updateApprovalSendTime(connUMDH ,
				ConstantParams.UPDATE_APPROVAL_REQUEST_SEND_DATE,
				new ArrayList<>(approverMap.values()),ConstantParams.GROUP_ONE, task_id, attemptNo, 7);

		//##################################################Complete##################################################################################

		//update initial requests with same approver and associate emailed for first time (Email Template-45)  
		System.out.println("updateInitialReqsAssociateTl started");
		// Runs after the first batch's send times are recorded and before the reminder query.
		communicator.updateInitialReqsAssociateTl(connUMDH, task_id, attemptNo, 8);

		//##################################################Complete##################################################################################

		//############################################# sending second email (reminder) ############################################################### 

		List<Request> reminderRequests = communicator.getRequests(connUMDH, productType, ConstantParams.GROUP_REMIND, task_id, attemptNo, 9);
		// Each batch rebuilds the map from its own requests, so approvers are not carried over
		// from the previous batch.
		approverMap = communicator.getUniqueApprovers(reminderRequests);
		emailService.sendEmailToApprovals(emailHost, approverMap, ConstantParams.GROUP_REMIND, task_id, attemptNo, 10);

		//update reminder emails sent for associates and tls
		communicator.updateReminderEmails(connUMDH, reminderRequests, task_id, attemptNo, 11);

		//##################################################Complete##################################################################################

		//########################################send 3rd email ##################################################################################### 

		List<Request> thirdTimeRequests = communicator.getRequests(connUMDH, productType, ConstantParams.GROUP_TWO, task_id, attemptNo, 12);

		//get unique approver information
		approverMap = communicator.getUniqueApprovers(thirdTimeRequests);

		//send mail to corresponding Approver
		emailService.sendEmailToApprovals(emailHost, approverMap, ConstantParams.GROUP_TWO, task_id, attemptNo, 13);

		//update associated request ids approval email send date time
		System.out.println("updateApprovalSendTime2 started");
		// The send times are written from the approver map, while updatePrevStatus receives the
		// full request list.
		communicator.updateApprovalSendTime(connUMDH, 
				ConstantParams.UPDATE_APPROVAL_REQUEST_SEND_DATE,
				new ArrayList<>(approverMap.values()), ConstantParams.GROUP_TWO, task_id, attemptNo, 14);

		//remove the request without harming matching requests
		communicator.updatePrevStatus(connUMDH,
				ConstantParams.UPDATE_PREV_APPROVER_STATUS,
				thirdTimeRequests, task_id, attemptNo, 15);
		
	}
	

}
