/*
 * Sends approval-request emails to every approver in a map and records progress as comma-separated
 * rows through the manager's jdbcLogger. sendEmailToApprovals filters approvers by address syntax,
 * calls scheduleDate, builds an HTML body with generateEmailContent, and hands it to
 * sendApprovalReqEmail. sendApprovalReqEmail pours the body into an HTML template, writes the
 * result to a fixed file and runs mutt with that file as standard input. A zero mutt exit status
 * counts as delivery and marks the approver as having received the email. The static stackTrace
 * field is shared by all instances and static methods and keeps the trace of the most recently
 * caught exception.
 */
package main.linus_9100;

import com.edm.internal.CommonFunction;
import com.edm.internal.EmailHost;
import com.edm.internal.JsonToMapConveter;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.io.FileUtils;

public class EmailService {        
        
        /**
         * Replaced with a fresh StringWriter on each caught exception in sendApprovalReqEmail and
         * validateEmail, then filled with that exception's stack trace; being static, one instance
         * is shared by every caller.
         */
        private static StringWriter stackTrace;
        
    /**
     * Sends one email per approver in the map and returns normally only when every attempted send
     * finished without an exception; approvers with a missing or invalid address are skipped. Each
     * log row leads with task_id, attemptNo and step.
     */
    public void sendEmailToApprovals(EmailHost emailHost, Map<String,Approver> approvers, String groupId,int task_id,int attemptNo,int step ) throws Exception {
    
        // Start record: the field after the message is empty and the three trailing fields are 0,
        // 0, 0; the completion record differs only in its first trailing field, 1.
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," +Integer.toString(attemptNo) +"," + Integer.toString(step) + ","
                                        + "Sending Email to " + groupId + " Group of Approvers,"
                                        + ","
                                        + "0,"
                                        + "0,"
                                        + "0");
        // A null or empty map counts as finished: the completion row is written at once and no
        // mail is sent.
        if (approvers==null || approvers.size() == 0 ) {
            CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," +Integer.toString(attemptNo) +"," + Integer.toString(step) + ","
                    + "Sending Email to " + groupId + " Group of Approvers,"
                    + ","
                    + "1,"
                    + "0,"
                    + "0");
            return;
        }   

            
    
    for (Approver approver : approvers.values()) {
        // Both checks must pass; an approver failing either is only logged to the file logger, and
        // the loop goes on to the next one.
        if (approver.getApproverEmail() != null && validateEmail(approver.getApproverEmail())) {              
            // scheduleDate runs before generateEmailContent, which reads getApprEmailDate for the
            // expiry line.
            approver.scheduleDate();
            try{
            // A false return leaves receiveEmail unchanged without failing the run; an exception
            // from either generateEmailContent (including its database query) or the send lands in
            // the catch below.
            if (sendApprovalReqEmail(emailHost,approver.getApproverEmail(), ConstantParams.EMAIL_SUBJECT, generateEmailContent(approver,task_id))) {              
                approver.setReceiveEmail(true);
            }
            }catch (Exception e1) {
                CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," +Integer.toString(attemptNo) +"," + Integer.toString(step) + ","
                        + "Sending Email to " + groupId + " Group of Approvers,"
                        + "Email Host Unavaiable,"
                        + "0,"
                        + "90001,"
                        + "1");
                // Throwing here stops the loop: later approvers get no mail and the completion row
                // at the end is never written, while the row above records 90001 for this failure.
                throw new Exception("Sending Email to " + groupId + " Group of Approvers: Email Host Unavaiable.");
            }           
        }
            else {
                CentralizedCommunicationManager.fileloger.error("Sending Email to " + groupId + " Group of Approvers:\n Failed to find email of: " + approver.getApproverName());
            }               
        }
        // Completion row, reached only when the loop ran through every approver without throwing.
        CentralizedCommunicationManager.jdbcLogger.info(Integer.toString(task_id) + "," +Integer.toString(attemptNo) +"," + Integer.toString(step) + ","
                + "Sending Email to " + groupId + " Group of Approvers,"
                + ","
                + "1,"
                + "0,"
                + "0");
    }
     /**
      * Returns true only on a zero mutt exit status. With a non-null address, a nonzero status
      * returns false and any I/O or process exception propagates as thrown; with a null address a
      * different template is used, and any exception is logged with its stack trace and rethrown
      * as a generic Exception.
      */
     protected static boolean sendApprovalReqEmail(EmailHost emailHost,String toEmail, String subject, String content) throws Exception {
         
         
                  boolean success = false;         
               
                 if(toEmail!=null)
                 {
                     int exitStatus=0;
            // Resolved against the working directory, unlike the absolute template path in the
            // other branch.
            File htmlTemplateFile = new File("template.html");                    
                    String htmlString = FileUtils.readFileToString(htmlTemplateFile);                    
                     System.out.println("******************in the template section***************************");
                    // String.replace swaps every literal occurrence of $body with no regex
                    // handling, so characters such as $ in content are inserted as they are.
                    htmlString = htmlString.replace("$body", content);                    
                    File newHtmlFile = new File("/bdiuser/bdiapp/dev/onedata/newmail.html");
                    // Each call rewrites this one fixed file before mutt reads it.
                    FileUtils.writeStringToFile(newHtmlFile, htmlString);
                    // mutt is run directly (no shell) and reads the HTML body from stdin
                    String[] command= {"mutt","-e","set content_type=text/html","-s",subject,"--",toEmail};
                     System.out.println("Mail "+Arrays.toString(command));
                    	// Each array element becomes one argument, so a subject with spaces stays
                    	// whole; the -- ends option parsing so the address after it is read as a
                    	// recipient.
                    	ProcessBuilder pb = new ProcessBuilder(command);
                        // The written HTML file becomes mutt's standard input, so it supplies the
                        // message body.
                        pb.redirectInput(newHtmlFile);
                        Process p = pb.start();
                        CommonFunction.getPid(p);
                        // waitFor must come before exitValue, which throws
                        // IllegalThreadStateException while the process is still running.
                        p.waitFor();
                        exitStatus = p.exitValue();
                         System.out.println("############### exitStatus  "+exitStatus);
                        // A nonzero status skips this return and falls through to return success,
                        // which is still false.
                        if(exitStatus==0)
                    	return true;
                 }
            
            
             else
             {
              // Reached only when toEmail is null.
              System.out.println("******************in the smtp section***************************");

                 String emailUserNm = emailHost.getId();
                 String emailPassword =emailHost.getPwd();
                System.out.println(emailUserNm+"  emailUserNm" );
                try {
                     int exitStatus = 0;
                    File htmlTemplateFile = new File("/bdiuser/bdiapp/dev/onedata/plate.html");                    
                    String htmlString = FileUtils.readFileToString(htmlTemplateFile);                    
                     System.out.println("******************in the template section***************************");
                    htmlString = htmlString.replace("$body", content);                    
                    File newHtmlFile = new File("/bdiuser/bdiapp/dev/onedata/newmail.html");
                    FileUtils.writeStringToFile(newHtmlFile, htmlString);
                 
                    // mutt is run directly (no shell) and reads the HTML body from stdin
                    String[] command= {"mutt","-e","set content_type=text/html","-s",String.valueOf(subject),"--",String.valueOf(toEmail)};
                     System.out.println("Mail "+Arrays.toString(command));
                        ProcessBuilder pb = new ProcessBuilder(command);
                        pb.redirectInput(newHtmlFile);
                        Process p = pb.start();
                        CommonFunction.getPid(p);
                        p.waitFor();
                        exitStatus = p.exitValue();
                         System.out.println("############### exitStatus  "+exitStatus);
                         if(exitStatus==0)
                        	 success = true;
                } catch (Exception mex) {
                                        stackTrace = new StringWriter();
                                        mex.printStackTrace(new PrintWriter(stackTrace));
                                        CentralizedCommunicationManager.fileloger.error("Get an error when sending email:\n" + mex.getMessage()
                                                        + "\n" + stackTrace.toString());
                                        // The caught exception's message and trace go to the file
                                        // log; the caller sees only this generic message.
                                        throw new Exception("Email Host Unavaiable.");
                                }	
             
             }
        return success;
    }
    
     

        /**
         * Builds the HTML body: a greeting, one paragraph with a link for each non-empty request
         * list, and an expiry line.
         */
        private String generateEmailContent(
                        Approver approverInfo,int task_id) throws JsonProcessingException
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Dear"); 
            sb.append(withLeadingSpace(approverInfo.getApproverName()) + ",<br> <br>\n\n");
           
                      System.out.println("******************************"+approverInfo.getRequestIds());
                      System.out.println(approverInfo.getRequestIdsFor45());

                      System.out.println(approverInfo.getApproverName());

                      
                    // The single ? is bound to the approver's email; the bdi_attrib_83 value from
                    // the matching rows becomes the host part of the links.
                    String sql = "select bdi_attrib_83 from onedata_v3.bdi_tbl_13 where bdi_attrib_56 in (select bdi_attrib_56 from onedata_v3.bdi_tbl_13 where  bdi_attrib_47 = (select bdi_attrib_47 from onedata_v3.bdi_tbl_13 where bdi_attrib_61 = ?)) and bdi_attrib_70 =1;";
                    LinkedHashMap<Integer, Object> parmas2 = new LinkedHashMap<Integer, Object>();

                    // Key 1 binds the first ? placeholder; a LinkedHashMap keeps parameters in
                    // insertion order.
                    parmas2.put(1, approverInfo.getApproverEmail());
                    System.out.println("############################"+approverInfo.getApproverEmail());
                    List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(CentralizedCommunicationManager.jdbcLogger, 
                                    CentralizedCommunicationManager.fileloger, task_id, 1, 7, "Getting domain name", sql, parmas2,9100);
                   String domain =null;
                           // Only the last row's value survives the loop; with no rows, or a null
                           // column, domain stays null.
                           for(Map<String, Object> rs : rs1) {
                           		   domain = rs.get("bdi_attrib_83")!=null?rs.get("bdi_attrib_83").toString():null;
                                           }
                           System.out.println(domain);
                           String link =null;
                           
                           domain=  "https://"+domain+"/";
                System.out.println("final domain   "+domain  );
            // The two lists are handled separately: if both are non-empty the body carries two
            // paragraphs with different links, and if both are empty only the greeting and expiry
            // line appear.
            if (approverInfo.getRequestIds().size()>0)
            {           	
            	sb.append("There is/are " + approverInfo.getRequestIds().size() + " request(s) pending your approval. ");
            	link =domain+ConstantParams.REQUEST_LINK+ approverInfo.getApproverEmail();
                sb.append("Please, provide your response by  following the link: <br> <a href=\""+ link+"\">" + link  + "</a>");
            }
            if (approverInfo.getRequestIdsFor45().size()>0)
            {
                sb.append("\n\nThere is/are " + approverInfo.getRequestIdsFor45().size() + " request(s) pending your approval. ");
            	// Same host, but the fixed path access-approvals with the email as the email_id
            	// query value.
            	link =domain+"access-approvals?email_id="+ approverInfo.getApproverEmail();
            	sb.append("Please, provide your response by  following the link: <br> <a href=\""+ link+"\">" + link  + "</a>");
            }
            
            // Appended whether or not either list produced a paragraph.
            sb.append("<br> \n\nThe request(s) will expire by "+approverInfo.getApprEmailDate());
            System.out.println(ConstantParams.TEAM_NAME);
            sb.append("<br> <br>");

            return sb.toString();
    }
        
        
        /**
         * Returns null if the TEAM_NAME key is missing, or if loading fails with an IOException.
         * The stream is closed after loading.
         */
        public static String getTeamName() {
    			    Properties properties = new Properties();
    			    String team_name = null;
    			    try (InputStream stream = EmailService.class.getClassLoader().getResourceAsStream("platform.properties")) {
    			        properties.load(stream);
    			        team_name = properties.getProperty("TEAM_NAME");
    			        System.out.println("TEAM_NAME"+team_name);
    			    } catch (IOException e) {
    			    	CentralizedCommunicationManager.fileloger.error(e.getMessage());
    			    }			   

    			    return team_name;

    			}
        /**
         * With name Ann the greeting reads Dear Ann,<br> <br>; with a null name it reads Dear,<br>
         * <br>.
         */
        private String withLeadingSpace(String name) {
            return name == null ? "" : " " + name;
        }
        
        /**
         * Both the InternetAddress constructor and validate throw AddressException on bad syntax;
         * the catch logs only the message and returns false, so no exception reaches the caller.
         */
        private static boolean validateEmail(String email) {
                boolean isValid = false;
                
                try { 
                        // Create an InternetAddress object and validate the supplied
                        // address, which in this case is an email address.
                        InternetAddress internetAddress = new InternetAddress(email);
                        internetAddress.validate();
                        isValid = true;
                } catch (AddressException ae) {
                        stackTrace = new StringWriter();
                        ae.printStackTrace(new PrintWriter(stackTrace));
                        CentralizedCommunicationManager.fileloger.error(ae.getMessage());
                }
                
                return isValid;
        }
       
    
}
