package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程（日历事件）
 */
public class Schedule {

	private int mId;
	private String mTitle;
	private String mLocation;
	private String mDescription;
	private String mDuration;
	private String mRrule;
	private String mCalendarAccount;
	private String mAttendeeEmail;
	private long mStartTime;
	private long mEndTime;
	private boolean mAllDay;
	private List<Integer> mReminders = new ArrayList<Integer>();

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		mLocation = location;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getDuration() {
		return mDuration;
	}

	public void setDuration(String duration) {
		mDuration = duration;
	}

	public String getRrule() {
		return mRrule;
	}

	public void setRrule(String rrule) {
		mRrule = rrule;
	}

	public String getCalendarAccount() {
		return mCalendarAccount;
	}

	public void setCalendarAccount(String calendarAccount) {
		mCalendarAccount = calendarAccount;
	}

	public String getAttendeeEmail() {
		return mAttendeeEmail;
	}

	public void setAttendeeEmail(String attendeeEmail) {
		mAttendeeEmail = attendeeEmail;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}

	public boolean isAllDay() {
		return mAllDay;
	}

	public void setAllDay(boolean allDay) {
		mAllDay = allDay;
	}

	public List<Integer> getReminders() {
		return mReminders;
	}

	public void setReminders(List<Integer> reminders) {
		mReminders = reminders;
	}

}
