/*
 * Fluent builder that assembles a parameterised SQL query over the event table. Callers chain the
 * with* setters to record filters. getSqlQuery() then turns them into SELECT, JOINs, WHERE
 * conditions, GROUP BY and ORDER BY, reading config flags and checking which optional tables exist
 * when it runs. getSqlCursorLoader() wraps that query in a loader for the context captured at
 * construction. The category, top filter list, extra join and order strings are spliced into the
 * SQL as given, so they must be valid SQL fragments.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

public class EventsQueryBuilder {
  Event.TimeFrame timeFrame;
  Date from;
  Date to;
  /**
   * A value of -1 means no top filter.
   */
  long topFilter = -1;
  /**
   * A comma-separated list placed inside an IN clause.
   */
  String topFiltersIN;
  /**
   * Comma-separated category serials. More than one, with the AND config enabled, switches to
   * requiring a match in each top-level group.
   */
  String categories;
  String orderBy;
  boolean isWhatson = false;
  Context context;

  Long[] eventSerialsIn;
  String extraJoin;
  boolean onlyBottom = false;
  /**
   * A value of -1 disables this filter. Otherwise it is a window in seconds that ends now.
   */
  private long withInLastSeconds = -1;
  boolean includeSubEvents = false;
  /**
   * A value of -1 disables this filter. Otherwise it is a parent category whose descendants in
   * event_category_closure filter the events.
   */
  private long mSubCategories = -1;

  {
    // The instance initializer runs for every constructor, so every builder holds the context from
    // Controller.
    context = Controller.getContext();
  }

  public EventsQueryBuilder() { }

  public EventsQueryBuilder withTimeFrame(Event.TimeFrame t) {
    this.timeFrame = t;
    return this;
  }

  public EventsQueryBuilder withFrom(Date d) {
    this.from = d;
    return this;
  }

  public EventsQueryBuilder withTo(Date to) {
    this.to = to;
    return this;
  }

  public EventsQueryBuilder withInLast(long seconds) {
    this.withInLastSeconds = seconds;
    return this;
  }

  public EventsQueryBuilder withTopFilter(long topFilter) {
    this.topFilter = topFilter;
    return this;
  }

  public EventsQueryBuilder withTopFiltersIN(String in) {
    this.topFiltersIN = in;
    return this;
  }

  public EventsQueryBuilder withCategories(String categories) {
    this.categories = categories;
    return this;
  }

  public EventsQueryBuilder withOrderBy(String orderBy) {
    this.orderBy = orderBy;
    return this;
  }

  public EventsQueryBuilder withIsWhatson(boolean value) {
    this.isWhatson = value;
    return this;
  }

  public EventsQueryBuilder withEventSerialsIn(Long[] eventSerials) {
    this.eventSerialsIn = eventSerials;
    return this;
  }

  public EventsQueryBuilder withEventSerialsIn(Collection<Long> eventSerials) {
    // Copies the collection into an array, so later changes to the collection do not affect the
    // query. A null collection throws NullPointerException.
    this.eventSerialsIn = eventSerials.toArray(new Long[0]);
    return this;
  }

  public EventsQueryBuilder withExtraJoin(String extraJoin) {
    this.extraJoin = extraJoin;
    return this;
  }

  public EventsQueryBuilder withOnlyBottom(boolean doOnlyBottom) {
    this.onlyBottom = doOnlyBottom;
    return this;
  }

  public EventsQueryBuilder withIncludeSubEvents(boolean includeSubEvents) {
    this.includeSubEvents = includeSubEvents;
    return this;
  }

  public EventsQueryBuilder withSubCategoriesOf(long parentCategoryId) {
    mSubCategories = parentCategoryId;
    return this;
  }

  public SqlCursorLoader getSqlCursorLoader() {
    return new SqlCursorLoader(context, getSqlQuery());
  }

  /**
   * Each optional JOIN, added before WHERE 1, is paired with a condition added after it on the
   * same alias: closure, event_event_links, event_top_filter_links or main_event_category. The two
   * halves must change together.
   */
  public SqlQuery getSqlQuery() {
    SqlQuery query = new SqlQuery();

    // The Allowed table is optional. When it exists, its allowed column is selected and the inner
    // join keeps only events that have an Allowed row of type event.
    final boolean hasAllowedTable = SqliteDB.tableExists(Database.getDB(), "Allowed");
    String allowedSql = hasAllowedTable ? ", allowed" : "";
    query.sqlAppend(
      "SELECT DISTINCT " + Event.getProjectionEvents().columnsSql() + allowedSql +
      " FROM event");

    if (hasAllowedTable) {
      query.sqlAppend(" JOIN Allowed ON id = event.serial AND type = 'event'");
    }

    // AND matching applies only with two or more categories, the config flag set and the closure
    // table present. Otherwise the plain IN join below matches events in any of the listed
    // categories.
    boolean isCategoriesAnd = !TextUtils.isEmpty(categories) && categories.contains(",") && CONFIG.scheduleCategoryFilterAnd() && SqliteDB.tableExists(Database.getDB(), "event_category_closure");
    if (mSubCategories > -1){
      query.sqlAppend(" JOIN event_event_category_links as eeclsub ON event.serial = eeclsub.event ");
      query.sqlAppend(" JOIN event_category_closure AS closure ON eeclsub.event_category = closure.child_ref ");
    }
    if (!isCategoriesAnd) {
      if (!TextUtils.isEmpty(categories)) {
        query.sqlAppend(" JOIN event_event_category_links ON event.serial = event_event_category_links.event AND event_event_category_links.event_category IN (" + categories + ")");
        query.sqlAppend(" JOIN event_category ON event_category.serial = event_event_category_links.event_category");
      }
    }

    boolean enable_category_color_in_schedule = CONFIG.enableCategoryColorInSchedule();
    if (enable_category_color_in_schedule) {
      boolean allow_left_join_to_category_color = CONFIG.categoryColorInScheduleAllowLeftJoin();
      // Without LEFT, events with no category link are dropped by the join. With LEFT, the later
      // background_color IS NOT NULL condition still removes them.
      query.sqlAppend(" " + (allow_left_join_to_category_color ? "LEFT" : ""));
      query.sqlAppend(" JOIN event_event_category_links AS main_event_event_category_links ON " +
        "main_event_event_category_links.event = event.serial");
      query.sqlAppend(" " + (allow_left_join_to_category_color ? "LEFT" : ""));
      query.sqlAppend(" JOIN event_category AS main_event_category ON " +
        "main_event_category.serial = main_event_event_category_links.event_category");
    }

    query.sqlAppend(" LEFT JOIN venue ON event.venue = venue.serial");
    query.sqlAppend(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

    // With onlyBottom, joining on event_parent and later requiring it to be NULL keeps only events
    // with no children. Otherwise, unless sub-events are wanted, joining on event_child and
    // requiring NULL keeps only events with no parent.
    if(onlyBottom) {
      query.sqlAppend(" LEFT JOIN event_event_links ON event_event_links.event_parent = event.serial");
    } else {
      if(!includeSubEvents) {
        query.sqlAppend(" LEFT JOIN event_event_links ON event_event_links.event_child = event.serial");
      }
    }

    // When the link table exists, the top filter becomes a join. When it does not, a condition on
    // event.top_filter_ref further down is used instead.
    boolean hasTopFilterTable = SqliteDB.tableExists(Database.getDB(), "event_top_filter_links");
    if (topFilter != -1 && hasTopFilterTable) {
      query.sqlAppend(" JOIN event_top_filter_links ON event_top_filter_links.event = event.serial AND event_top_filter_links.top_filter = " + topFilter);
    }

    if (!TextUtils.isEmpty(extraJoin)) {
      query.sqlAppend(extraJoin);
    }

    // The always-true 1 lets every later condition start with AND.
    query.sqlAppend(" WHERE 1");

    if (isWhatson) {
      query.sqlAppend(" AND event.show_whatson=1");
    }

    if (timeFrame != null) {
      // Only NOW and FUTURE add conditions, and any other time frame adds none. datetime('now') is
      // SQLite's current UTC time.
      switch (timeFrame) {
        case NOW:
          query.sqlAppend(" AND event.time_start <= datetime('now') AND event.time_stop >= datetime('now')");
          break;
        case FUTURE:
          query.sqlAppend(" AND event.time_start > datetime('now')");
          break;
      }
    }

    if (from != null) {
      // ?1 and ?2 bind to the first two appended arguments, so no argument may be appended before
      // this block.
      query.sqlAppend(" AND event.time_start >= ?1 AND event.time_start < ?2");
      query.sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString(from));
      if (to == null) {
        // The default window is one day of 86,400,000 ms, e.g. a from of midnight gives a to of
        // midnight on the next day. The value is stored on the builder, so later builds keep it.
        to = new Date(from.getTime() + 86400000l);
      }
      query.sqlArgsAppend(DateUtil.getDatetimeAsUtcIsoString(to));
    }

    if (topFilter != -1 && !hasTopFilterTable) {
      query.sqlAppend(" AND event.top_filter_ref=" + topFilter);
    }

    if (!TextUtils.isEmpty(topFiltersIN)) {
      query.sqlAppend(" AND event.top_filter_ref IN (" + topFiltersIN + ")");
    }

    if (mSubCategories > -1){
      // A bare ? takes the next number after the highest used so far, so it binds to the argument
      // appended next.
      query.sqlAppend(" AND closure.parent_ref = ?");
      query.sqlArgsAppend("" + mSubCategories);
    }

    // For each top-level category (parent_ref 0 or NULL), the subquery scores 0 if no selected
    // category lies under it, 1 if the event links to a selected category under it, and -5000000
    // otherwise. An event passes only when the sum is positive. Example: categories 4 under root A
    // and 9 under root B, with the event linked to 4 only: A scores 1, B scores -5000000, and the
    // event is excluded.
    if(isCategoriesAnd) {
      String sql = " AND " +
        "(SELECT Sum(CASE" +
        "                      WHEN (SELECT Count()" +
        "                            FROM   event_category_closure AS closure" +
        "                            WHERE  ec.serial = closure.parent_ref" +
        "                                   AND closure.child_ref IN (" + categories + ")) ==  0" +
        "                      THEN  0" +
        "                      WHEN (SELECT Count()" +
        "                            FROM   event_category_closure AS closure" +
        "                                   JOIN event_event_category_links AS eecl_filter" +
        "                                     ON closure.child_ref =" +
        "                                        eecl_filter.event_category" +
        "                                        AND eecl_filter.event = event.serial" +
        "                            WHERE  ec.serial = closure.parent_ref" +
        "                                   AND closure.child_ref IN (" + categories + ")) > 0" +
        "                      THEN 1" +
        "                      ELSE -5000000" +
        "                    end)" +
        "         FROM   event_category AS ec" +
        "        WHERE  ( ec.parent_ref = 0" +
        "                  OR ec.parent_ref IS NULL )) > 0";
      query.sqlAppend(sql);
    }

    // if enabled in config, display only events whose category color is set.
    if(enable_category_color_in_schedule) {
      query.sqlAppend(" AND main_event_category.background_color IS NOT NULL");
    }

    if (eventSerialsIn != null) {
      // The Long values are joined with commas, e.g. {5, 8} gives IN (5,8).
      query.sqlAppend(" AND event.serial IN (" + TextUtils.join(",", eventSerialsIn) + ")");
    }

    if(onlyBottom) {
      query.sqlAppend(" AND event_event_links.event_parent IS NULL");
    } else {
      if(!includeSubEvents) {
        query.sqlAppend(" AND event_event_links.event_child IS NULL");
      }
    }

    if (hasAllowedTable) {
      // Hides events that the Allowed table marks with the invisible status value.
      query.sqlAppend(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = " + DataObjectStatus.invisible.getColumnValue() + " AND type = 'event')");
    }

    if (withInLastSeconds > -1) {
      // Keeps events that overlap the last N seconds: they started before now and stop after now
      // minus N. For N = 3600, that means events still running or ended within the past hour. The
      // current time is appended first to match the order of the two placeholders.
      long dateStart = System.currentTimeMillis() - (withInLastSeconds * 1000);
      Timestamp startDS = new Timestamp(dateStart);
      Timestamp currentDS = new Timestamp(System.currentTimeMillis());
      query.sqlAppend(" AND event.time_start < ?");
      query.sqlAppend(" AND event.time_stop > ?");
      query.sqlArgsAppend(SqliteDB.datetime(currentDS));
      query.sqlArgsAppend(SqliteDB.datetime(startDS));
    }

    // Collapses the duplicate rows produced by the one-to-many category and link joins into one
    // row for each event.
    query.sqlAppend(" GROUP BY event.serial");

    if (!TextUtils.isEmpty(orderBy)) {
      // orderBy is appended as given, so it must be a valid ORDER BY expression list.
      query.sqlAppend(" ORDER BY " + orderBy);
    }

    return query;
  }
}
