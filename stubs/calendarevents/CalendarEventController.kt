/* The web-ad SDK's calendar-event controller (not served), as the RRULE formatters take it: they
 * keep it and call none of its members. */
package calendarevents

class CalendarEventController
