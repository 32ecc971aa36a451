package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析恢复的日程
 */
public class SaxScheduleService {

	/**
	 * @return 日程列表，没有日程时为null
	 */
	public static List<Schedule> getSms(String xml) {
		List<Schedule> list = new ArrayList<Schedule>();
		for (String item : XMLFunctions.getXMLValues(xml, "item")) {
			Schedule s = new Schedule();
			s.setTitle(XMLFunctions.getXMLValue(item, "title"));
			s.setLocation(XMLFunctions.getXMLValue(item, "location"));
			s.setDescription(XMLFunctions.getXMLValue(item, "description"));
			s.setStartTime(toLong(XMLFunctions.getXMLValue(item, "dtstart")));
			s.setEndTime(toLong(XMLFunctions.getXMLValue(item, "dtend")));
			s.setAllDay("1".equals(XMLFunctions.getXMLValue(item, "allday")));
			s.setDuration(XMLFunctions.getXMLValue(item, "duration"));
			s.setRrule(XMLFunctions.getXMLValue(item, "rrule"));
			s.setCalendarAccount(XMLFunctions.getXMLValue(item, "account"));
			s.setAttendeeEmail(XMLFunctions.getXMLValue(item, "attendee"));
			List<Integer> reminders = new ArrayList<Integer>();
			String r = XMLFunctions.getXMLValue(item, "reminders");
			if (!StringUtil.isEmpty(r)) {
				for (String m : r.split(",")) {
					if (m.trim().length() > 0) {
						reminders.add(Integer.valueOf(m.trim()));
					}
				}
			}
			s.setReminders(reminders);
			list.add(s);
		}
		return list.size() == 0 ? null : list;
	}

	private static long toLong(String s) {
		if (StringUtil.isEmpty(s)) {
			return 0;
		}
		return Long.parseLong(s.trim());
	}
}
