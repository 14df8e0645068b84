/*
 * Holds one approver's contact details, their request ids and their email schedule. The schedule
 * is kept as two "yyyy-MM-dd HH:mm:ss" strings that only scheduleDate writes. scheduleDate reads
 * the optional previous review date to set them.
 */
package main.linus_9100;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Approver {
 String approverName;
 String approverTitle;
 String approverEmail;
 /**
  * Both id lists start empty, and their getters return these same lists rather than copies, so
  * changes made through a getter show up here.
  */
 List<Integer> requestIds;
 List<Integer> requestIdsFor45;
 boolean isReceiveEmail;
 String revEmailDate;
 String apprEmailDate;
 /**
  * This stays null until setPreRevEmailDate is called, and scheduleDate branches on whether it is
  * null.
  */
 Date preRevEmailDate;
 
 public Approver(String approverName, String approverTitle, String approverEmail) {
  
  this.approverName= approverName;
  this.approverTitle= approverTitle;
  this.approverEmail= approverEmail;
  this.requestIds=new ArrayList<Integer>();
  this.requestIdsFor45=new ArrayList<Integer>();
  this.isReceiveEmail=false;
  this.revEmailDate=null;
  this.apprEmailDate=null;
  
  
 }
 
 public List<Integer> getRequestIds() {
  return requestIds;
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
 public boolean isReceiveEmail() {
  return isReceiveEmail;
 }
 public void setReceiveEmail(boolean isReceiveEmail) {
  this.isReceiveEmail = isReceiveEmail;
 }
 public String getRevEmailDate() {
  return revEmailDate;
 }
 /**
  * These setters are private, so the two date strings change only inside scheduleDate.
  */
 private void setRevEmailDate(String revEmailDate) {
  this.revEmailDate = revEmailDate;
 }
 public String getApprEmailDate() {
  return apprEmailDate;
 }
 private void setApprEmailDate(String apprEmailDate) {
  this.apprEmailDate = apprEmailDate;
 }
 
 
 public Date getPreRevEmailDate() {
  return preRevEmailDate;
 }

 public void setPreRevEmailDate(Date date) {
  this.preRevEmailDate = date;
 }

 public void scheduleDate() {
  
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  Calendar cal = Calendar.getInstance();
  
  //if this is the first time
  if(this.getPreRevEmailDate() == null){
   //get the current timestamp
   cal.setTimeInMillis(System.currentTimeMillis());
   this.setRevEmailDate( dateFormat.format(cal.getTime()));
   // Calendar.add rolls over month and year boundaries, so a run at time T gives a review date of
   // T and an approval date of T plus seven days, at the same clock time.
   cal.add(Calendar.DATE, 7);
   this.setApprEmailDate( dateFormat.format(cal.getTime()));
  //for any other cases
  }else{
   //get the date last approver emails are sent for last time
   cal.setTime(this.getPreRevEmailDate());
   //update the schedule to next 7 days
   cal.add(Calendar.DATE, 7);
   // In this branch revEmailDate is left untouched, so it stays null unless an earlier call with
   // no previous date had set it.
   this.setApprEmailDate( dateFormat.format(cal.getTime()));
   
  }
 }
	
 /**
  * This method will return the request ids for email45 based on approver email_id
  */
 public List<Integer> getRequestIdsFor45() {
  return requestIdsFor45;
 }
}
