/*
 * Holds one approval request row. The first constructor fills the identifying and approver fields;
 * the second fills only the request id and the outcome fields: status, approval date, comment and
 * request-sent date. Whatever a constructor skips stays at 0 or null, and prevgovRqstId is set
 * only through its setter. Fields carry no access modifier, so classes in this package can read
 * and change them directly besides using the accessors.
 */
package main.linus_9100;

import java.util.Date;

public class Request {
        
        /**
         * Only userId, approvalType, approvalReqSentDt and prevgovRqstId have setters; the rest
         * change only through a constructor or direct package access.
         */
        int govRqstId;
        int govApplId;
        int userId;
        int approvalRefId;
        int approvalType;
        int accessRoleId;
        String approverName;
        String approverTitle; 
        String approverEmail;  
        int prevgovRqstId;
    
        Date approvalReqSentDt;     
        String approvalStatus;     
        Date approvalDt;
        String approverComment;
        
        /**
         * Leaves approvalReqSentDt, approvalStatus, approvalDt and approverComment null and
         * prevgovRqstId 0.
         */
        public Request(int govRqstId,   
                int govApplId,
                int userId,
                int approvalRefId,
                int approvalType,
                int accessRoleId,
                String approverName,
                String approverTitle,
                String approverEmail
                
                 ) {
            this.govRqstId=govRqstId;  
            this.govApplId=govApplId;
            this.userId=userId;
            this.approvalRefId =  approvalRefId;
            this.approvalType = approvalType;
            this.accessRoleId = accessRoleId;
            this.approverName = approverName;
            this.approverTitle =  approverTitle;
            this.approverEmail = approverEmail;
            
        }
           
        /**
         * The two constructors share only govRqstId; here every other id field stays 0 and every
         * approver field stays null, so getApproverEmail returns null.
         */
        public Request(
                int govRqstId,  
                String approvalStatus,
                Date approvalDt,
                String approverComment,
                Date approvalReqSentDt) {

            this.govRqstId=govRqstId;
            this.approvalStatus =  approvalStatus;
            this.approvalDt = approvalDt;
            this.approverComment = approverComment;
            this.approvalReqSentDt = approvalReqSentDt;
            

        }

        public int getApprovalRefId() {
            return approvalRefId;
        }
        public String getApproverName() {
            return approverName;
        }
        public String getApproverTitle() {
            return approverTitle;
        }
        public String getApproverEmail() {
            return approverEmail;
        }

        public int getGovRqstId() {
            return govRqstId;
        }
        /**
         * Returns 0 until setPrevgovRqstId is called, since neither constructor assigns it.
         */
        public int getPrevgovRqstId() {
                return prevgovRqstId;
        }
        public void setPrevgovRqstId(int prevgovRqstId) {
                this.prevgovRqstId = prevgovRqstId;
        }
        public int getUserId() {
            return userId;
        }
        public void setUserId(int userId) {
            this.userId = userId;
        }
        public Date getApprovalReqSentDt() {
            return approvalReqSentDt;
        }
        public void setApprovalReqSentDt(Date approvalReqSentDt) {
            this.approvalReqSentDt = approvalReqSentDt;
        }
        public String getApprovalStatus() {
            return approvalStatus;
        }
        public Date getApprovalDt() {
            return approvalDt;
        }
        public String getApproverComment() {
            return approverComment;
        }
        public int getApprovalType() {
            return approvalType;
        }

        public void setApprovalType(int approvalType) {
            this.approvalType = approvalType;
        }
            
}
