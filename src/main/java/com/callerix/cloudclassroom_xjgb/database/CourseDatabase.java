/*
 * Per-user SQLite store, opened through xUtils DbUtils, that backs the course client: notices,
 * chats, photos, resources, enrolments (user_course), course lists, SCORM packages, download
 * bookkeeping and per-package study progress. getInstance builds the single instance from the
 * saved user id, and every other method runs on the DbUtils it opened; while no user id is stored
 * it returns null. Simple lookups use DbUtils selectors, while joins use raw SQL read either by
 * findAllBound, which maps rows to entities, or by queryDownCourses, which reads a fixed column
 * list by position. Read methods catch DbException and fall back to a default (empty list, null,
 * 0, -1 or false), so a failed query looks the same as an empty result. Download rows are keyed by
 * course_sco_id and moved between numeric status codes by many methods here, and study progress
 * lives in scorm_sync rows keyed by the pair user_course_id and course_sco_id.
 */
package com.callerix.cloudclassroom_xjgb.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.bean.Assign;
import com.callerix.cloudclassroom_xjgb.bean.Channel;
import com.callerix.cloudclassroom_xjgb.bean.Chat;
import com.callerix.cloudclassroom_xjgb.bean.Class_Course;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.DownCourse;
import com.callerix.cloudclassroom_xjgb.bean.Download_Course;
import com.callerix.cloudclassroom_xjgb.bean.Download_resource;
import com.callerix.cloudclassroom_xjgb.bean.MyMultimedia;
import com.callerix.cloudclassroom_xjgb.bean.Notice;
import com.callerix.cloudclassroom_xjgb.bean.NoticeInfo;
import com.callerix.cloudclassroom_xjgb.bean.Photo;
import com.callerix.cloudclassroom_xjgb.bean.Resource;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.bean.Scorm_Sync;
import com.callerix.cloudclassroom_xjgb.bean.User_Class;
import com.callerix.cloudclassroom_xjgb.bean.User_Course;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CourseDatabase {
    private DbUtils dbUtils;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    public static volatile CourseDatabase instance;
    /**
     * Static and written by both getInstance and the constructor. Each reads the same "config"
     * preferences file and its "user_id" key, which also names the database file.
     */
    private static SharedPreferences prefs;
    /**
     * Projection of exactly 22 course columns. queryDownCourses reads them by position 0 to 21, so
     * adding, removing or reordering a column here shifts every later cursor index. Any such
     * change must be matched there.
     */
    String courseColumns = "select distinct course.id, course.course_no, course.course_name, course.category, course.course_introduction, course.logo1,course.logo2,course.course_type,course.courseware_type,course.lecturer,course.lecturer_avatar,course.lecturer_introduction,course.elective_count,course.comment_score,course.comment_count,course.period,course.credit,course.is_test,course.create_time,course.deleted,course.sn,course.definition";
    /**
     * Appended after courseColumns to give positions 22 to 24, which queryDownCourses reads when
     * its type is 1. ifnull turns a missing value into -1 or an empty string, so the int and
     * string getters never meet NULL.
     */
    String userCourseColumns = ", ifnull(user_course.assign_id,-1), ifnull(user_course.assign_name,''),ifnull(user_course.user_course_id,-1) ";
    /**
     * Appended after courseColumns to give positions 22 and 23, which queryDownCourses reads when
     * its type is -1. It uses the same ifnull defaults as userCourseColumns.
     */
    String assignColumns = ", ifnull(assign.assign_id,-1), ifnull(assign.assign_name,'') ";

    private CourseDatabase(Context context) {
        // The user id read here makes the file name. For example, user_id "42" opens
        // "42_CloudClassRoom.db", so each signed-in user gets a separate database.
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String user_name = prefs.getString("user_id", "no");
        try {
            // Version 2 is passed to DatabaseMigrator. The listener creates the tables for every
            // entity this class queries, so none of the selectors or raw joins below find a table
            // missing.
            dbUtils = DatabaseMigrator.openDatabase(context, user_name + "_CloudClassRoom.db", 2, new DatabaseMigrator.DbInitListener() {
                @Override
                public void onDatabaseReady(DbUtils dbUtils) throws com.lidroid.xutils.exception.DbException {
                    DatabaseMigrator.createTable(dbUtils, Notice.class);
                    DatabaseMigrator.createTable(dbUtils, User_Course.class);
                    DatabaseMigrator.createTable(dbUtils, Course.class);
                    DatabaseMigrator.createTable(dbUtils,Channel.class);
                    DatabaseMigrator.createTable(dbUtils,Download_Course.class);
                    DatabaseMigrator.createTable(dbUtils, Resource.class);
                    DatabaseMigrator.createTable(dbUtils,Chat.class);
                    DatabaseMigrator.createTable(dbUtils,Class_Course.class);
                    DatabaseMigrator.createTable(dbUtils,MyMultimedia.class);
                    DatabaseMigrator.createTable(dbUtils,Photo.class);
                    DatabaseMigrator.createTable(dbUtils,Scorm.class);
                    DatabaseMigrator.createTable(dbUtils,Scorm_Sync.class);
                    DatabaseMigrator.createTable(dbUtils,User_Class.class);
                    DatabaseMigrator.createTable(dbUtils,Download_resource.class);
                    DatabaseMigrator.createTable(dbUtils,Assign.class);
                    DatabaseMigrator.createTable(dbUtils, NoticeInfo.class);
                }
            });
        } catch (Exception e) {
            // If opening fails, the exception is only printed and dbUtils stays null for the life
            // of this instance.
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared instance, creating it on first use. It returns null, and creates nothing,
     * while the stored user_id is still the default "no", so callers must handle a null result
     * before signing in.
     */
    public static CourseDatabase getInstance(Context context) {
        if(instance == null) {
            synchronized(CourseDatabase.class) {
                // The second null check inside the lock stops two threads that both passed the
                // outer check from each building an instance.
                if(instance == null) {
                    prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                    String user_name = prefs.getString("user_id", "no");
                    if (!user_name.equals("no")) {
                        instance = new CourseDatabase(context);
                    }
                }
            }
        }
        return instance;
    }
    public DbUtils getDbUtils(){
        return dbUtils;
    }

    /**
     * Runs raw SQL with bound arguments and maps each row to entityType through xUtils
     * CursorUtils. A null cursor yields an empty list. Any mapping failure is rethrown as
     * DbException, and the finally block closes the cursor on both paths.
     */
    private <T> List<T> findAllBound(Class<T> entityType, String sql, Object... bindArgs) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = dbUtils.execQuery(new SqlInfo(sql, bindArgs));
        if (cursor != null) {
            try {
                // One cache sequence is taken for the whole result set, so every row of this query
                // is mapped under the same find cache.
                long seq = CursorUtils.FindCacheSequence.getSeq();
                while (cursor.moveToNext()) {
                    result.add(CursorUtils.getEntity(dbUtils, cursor, entityType, seq));
                }
            } catch (Throwable e) {
                throw new DbException(e);
            } finally {
                cursor.close();
            }
        }
        return result;
    }
//获取通知列表
    public List<Notice> findNotices(String course_no) {
        List<Notice> notices = new ArrayList<Notice>();
        try {
            // Notices whose uuid column equals the given course number, newest id first (the true
            // argument orders descending). On DbException the empty list built above is returned.
            notices = dbUtils.findAll(Selector.from(Notice.class).where("uuid", "=",course_no).orderBy("id",true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return notices;
    }
//获取用户聊天头像
    public String getChatAvatar(int user_id) {
        String chatAvatar = "";
        // The inner query keeps one row per distinct (user_id, avatar) pair, and the outer one
        // filters to this user. The avatar of the first row returned is used. user_id is an int,
        // so only digits and a minus sign can reach the SQL text.
        String sql = "select * from (select * from chat group by user_id,avatar order by create_time desc) where user_id=" + user_id;
        try {
            List<Chat> chats = dbUtils.findAll(Chat.class, sql);
            if (chats != null && chats.size() > 0)
                chatAvatar = chats.get(0).getAvatar();
        } catch (DbException e) {
            // A query failure gives the same empty string as a user with no chat rows.
            return "";
        }
        return chatAvatar;
    }

//显示未读通知数量
    public int countUnreadNotices(String course_no) {
        List<Notice> notices = null;
        try {
            // Unread means is_read equal to "0" for this course's uuid. markNoticeRead sets the
            // column to 1, which removes the notice from this count.
            notices = dbUtils.findAll(Selector.from(Notice.class).where("is_read", "=", "0").and("uuid", "=", course_no));

        } catch (DbException e) {
            e.printStackTrace();
        }
        // The count is the size of the loaded list, so it stays 0 when the query fails or finds
        // nothing.
        int unreadNum = 0;
        if (notices != null && notices.size() > 0) {
            unreadNum = notices.size();
        }
        return unreadNum;
    }
//获取通知阅读状态（是否已读）
    public int getNoticeReadStatus(int notice_id) {
        // Starts at 0, the same value countUnreadNotices treats as unread. A notice id with no row
        // therefore reports as unread.
        int status = 0;
        try {
            Notice notice = dbUtils.findFirst(Selector.from(Notice.class).where("id", "=",notice_id));
            if (notice != null)
                status = notice.getIs_read();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return status;
    }

    //标为已读
    public void markNoticeRead(int notice_id) {
        // The int id is concatenated into a quoted literal. Because it is an int, only digits and
        // a minus sign can appear in the statement.
        String sql = "update notice set is_read = 1 where id = '" + notice_id + "'";
        try {
            dbUtils.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
//删除本地数据库课件信息(已删除)
    public boolean deleteCourse(int id) {
        boolean b = false;
        try {
            // Transactions are switched on before the delete, and they stay on for this DbUtils
            // afterwards.
            dbUtils.configAllowTransaction(true);
            dbUtils.delete(Course.class, WhereBuilder.b("id","=",id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Counts photos attached to one interaction by loading all matching rows. It returns 0 both
     * for none and on error.
     */
    public int countPhotos(String interact_id) {
        List<Photo> photos = null;
        try {
            photos = dbUtils.findAll(Selector.from(Photo.class).where("relation_id","=", interact_id));
            if (photos != null) {
                return photos.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }
    //根据id返回课件
    public Course findActiveCourse(int id) {
        List<Course> courses = null;
        try {
            // Besides matching the id, the row must have deleted equal to 0, so a soft-deleted
            // course returns null just like an unknown id.
            courses = dbUtils.findAll(Selector.from(Course.class).where("id", "=", id).and("deleted", "=", 0));
            if (courses != null && courses.size() > 0) {
                return courses.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The order is descending by id, so this returns the largest photo id for the interaction, or
     * 0 when there are none.
     */
    public int getFirstPhotoId(String interact_id) {
        List<Photo> photos = null;
        int id = 0;
        try {
            photos = dbUtils.findAll(Selector.from(Photo.class).where("relation_id", "=", interact_id).orderBy("id",true));
            if (photos != null && photos.size() > 0) {
                id = photos.get(0).getId();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }
//返回资料列表
    public List<Resource> findResources(String interact_id, boolean isOnline) {
        List<Resource> resources = new ArrayList<Resource>();
        try {
            // Online mode lists every resource row of the interaction. Offline mode keeps only
            // those whose download_resource row has status 3, newest create_time first.
            if (isOnline)
            {
                resources = dbUtils.findAll(Selector.from(Resource.class).where("relation_id","=",interact_id));
            }
            else
            {
                String sql = "select resource.* from resource inner join download_resource on download_resource.resource_id=resource.id where download_resource.status = 3 and resource.relation_id = ? order by resource.create_time desc";
                // interact_id is bound as a parameter instead of being concatenated into the SQL.
                resources = findAllBound(Resource.class, sql, interact_id);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resources;
    }
//根据id查找图片
    public Photo findPhoto(int photo_id, String interact_id) {
        Photo mphoto = null;
        try {
            // Both conditions must match, so a photo id that belongs to a different interaction
            // returns null. SQLite accepts "==" as equality.
            List<Photo> photos = dbUtils.findAll(Selector.from(Photo.class).where("relation_id", "=", interact_id).and("id", "==", photo_id));
            if (photos != null && photos.size() > 0) {
                mphoto = photos.get(0);

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return mphoto;
    }
//返回制定数量个图片列表
    public List<Photo> findRecentPhotos(int count, String interact_id) {
        List<Photo> photos = null;
        try {
            // Returns at most count photos, highest id first. It returns null, not an empty list,
            // when the query fails.
            photos = dbUtils.findAll(Selector.from(Photo.class).where("relation_id", "=", interact_id).orderBy("id",true).limit(count));
            if (photos != null) {
                return photos;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
//判断课程是否存在
    public boolean hasUserCourse(int course_id, int user_course_id, int assign_id) {
        try {
            // True only when one enrolment row matches all three ids at once. For example, the
            // same course under another assign_id does not count.
            User_Course user_course = dbUtils.findFirst(Selector.from(User_Course.class).where("course_id", "=", course_id).and("user_course_id","=",user_course_id).and("assign_id","=",assign_id));
            if (user_course != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
//返回消息列表
    public List<Chat> findRecentChats(int count, String interact_id) {
        List<Chat> chats = null;
        try {
            // Same shape as findRecentPhotos: at most count chats, highest id first, and null on
            // failure.
            chats = dbUtils.findAll(Selector.from(Chat.class).where("relation_id", "=", interact_id).orderBy("id",true).limit(count));
            if (chats != null) {
                return chats;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
//删除评论
    public void deleteChat(int chatId) {
        try {
            dbUtils.delete(Chat.class, WhereBuilder.b("id", "==", chatId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
//获取最新评论id
    public int getLatestChatId(String interact_id) {
        List<Chat> chats = null;
        int id = 0;
        try {
            // The descending order puts the largest chat id first. 0 is returned when the
            // interaction has no chats.
            chats = dbUtils.findAll(Selector.from(Chat.class).where("relation_id", "=", interact_id).orderBy("id",true));
            if (chats.size() > 0&&chats!=null) {
                id = chats.get(0).getId();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return id;
    }
//查询图片点赞数
    public int getPhotoZanCount(int photo_id) {
        // Reads zan_count from the photo row. A missing photo and a failed query both give 0.
        List<Photo> photos = null;
        int zan_count = 0;
        try {
            photos = dbUtils.findAll(Selector.from(Photo.class).where("id", "==", photo_id));
            if (photos != null && photos.size() > 0) {
                zan_count = photos.get(0).getZan_count();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return zan_count;
    }
//更新图片点赞数
    public void updatePhotoZan(int id, int zan, int zancount) {
        // The bound values follow the placeholder order: zan, then zan_count, then the id in the
        // where clause. This raw execSQL is not wrapped in a try, so a database error propagates
        // to the caller.
        dbUtils.getDatabase().execSQL("update photo set zan=?,zan_count=? where id=?", new Object[]{zan, zancount, id});
    }
//图片删除相关任务
    public void deletePhoto(int photo_id) {
        try {
            dbUtils.delete(Photo.class, WhereBuilder.b("id", "==", photo_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
//获取课件列表，按type分多种情况
    public List<Course> findCourses(int type, int id, String lecturer) {
        String sql = null;
        Object[] bindArgs = null;
        List<Course> courses = new ArrayList<Course>();
        switch (type) {
            case 1:
                // Cases 1 and 2 differ only in course.course_type (0 or 1). Both keep courses with
                // an enrolment of status 0, most recently elected first.
                sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id where course.course_type = " + 0 + " and user_course.status = " + 0 + " order by user_course.elective_time desc";
                break;
            case 2:
                sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id where course.course_type = " + 1 + " and user_course.status = " + 0 + " order by user_course.elective_time desc";
                break;
            case 3:
                // id is matched as a prefix of complete_year. For example, id 12 yields like
                // '12%', which matches any value that begins with 12.
                sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id where user_course.status = " + 1 + " and user_course.complete_year like '" + id + "%' order by course.course_no";
                break;
            case 4:
                // Lists courses that have at least one download_course row through their scorm
                // packages. distinct collapses the many joined rows per course, and the most
                // recent download create_time decides the order.
                sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id order by download_course.[create_time] desc";
                break;
            case 5:
                // Channel 1, restricted to courses whose create_time falls within the last 30
                // days. datetime() yields text like "yyyy-MM-dd HH:MM:SS", which is compared as a
                // string with the bare date from formatDateOffset. A time on the cutoff day
                // therefore still sorts after it, and an unparsable create_time gives NULL and is
                // excluded.
                sql = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = " + 1 + " and datetime(create_time) > '" + formatDateOffset(-30) +"'" + "ORDER BY channel.sn";
                break;
            case 6:
                sql = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = " + 2 + " ORDER BY channel.sn";
                break;
            case 7:
                sql = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = " + 3 + " ORDER BY channel.sn";
                break;
            case 9:
                // id is a class id here. A course is listed only when it is both linked to that
                // class and has an enrolment row.
                sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id inner join class_course on class_course.course_id = course.id where class_course.class_id = " + id + " order by course.course_no";
                break;
            case 8:
            case 10:
                // Treats category as a comma-separated id list and matches id in the middle, at
                // the start, at the end or as the whole value. For id 5: "3,5,8" matches the first
                // pattern, "5" the unquoted last one, while "15,7" matches none, so a 5 inside 15
                // is not taken.
                sql = "select distinct course.* from course where category like '%," + id + ",%' or category like '" + id + ",%' or category like '%," + id + "' or category like " + id + " order by course.course_no";
                break;
            case 11:
                // The only case that binds its argument, so any lecturer text, quotes included, is
                // passed as data. All other cases leave bindArgs null and go through the plain
                // findAll.
                sql = "select distinct course.* from course where lecturer = ? order by course.course_no";
                bindArgs = new Object[]{lecturer};
                break;
        }
        try {
            courses = bindArgs == null ? dbUtils.findAll(Course.class, sql) : findAllBound(Course.class, sql, bindArgs);
        } catch (DbException e) {
            // On DbException the list returned is the empty one built before the switch.
            return courses;
        }
        return courses;
    }
//日期格式转换
    public String formatDateOffset(int day) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        cal.add(Calendar.DATE, day);
        return sdf.format(cal.getTime()).toString();
    }
//删除要选学的课程
    public void clearUserCourses() {
        // Removes every enrolment row. Course rows are left in place.
        dbUtils.configAllowTransaction(true);
        try {
            dbUtils.execNonQuery("DELETE FROM user_course");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void replaceCoursesInCategory(int category_id, List<Course> courses) {
        // Deletes every course filed under category_id, using the same four comma-list patterns as
        // findCourses cases 8 and 10.
        String sql = "delete from course where category like '%," + category_id + ",%' or category like '" + category_id + ",%' or category like '%," + category_id + "' or category like " + category_id;
        dbUtils.configAllowTransaction(true);
        try {
            dbUtils.execNonQuery(sql);
            // Each incoming course is also deleted by id. This removes copies stored under other
            // categories, so saveAll below never collides with an existing id. Net effect: the
            // category's contents are replaced by exactly the given list.
            for (int i = 0; i < courses.size(); i++) {
                dbUtils.delete(Course.class, WhereBuilder.b("id","=", courses.get(i).getId()));
            }
            dbUtils.saveAll(courses);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<Scorm> findScorms(int course_id, int scorm_type) {
        List<Scorm> scorms = new ArrayList<Scorm>();
        try {
            // Returns every scorm row of the course. On error it returns the empty list created
            // above.
            scorms = dbUtils.findAll(Scorm.class, WhereBuilder.b("course_id", "=", course_id));
        } catch (DbException e) {
            return scorms;
        }
        return scorms;
    }

    /**
     * Called after an enrolment is removed. Only when no user_course row is left for the course
     * are its download rows dropped and the local folder named after course_no deleted.
     */
    public void removeCourseIfUnused(int courseId, String course_no) {
        try {
            List<User_Course> user_courses = dbUtils.findAll(Selector.from(User_Course.class).where("course_id", "=", courseId));
            if (user_courses.size() <=0) {
                // Download rows go first, while course_no is still used below to find the course's
                // JSON folder for recursive deletion.
                deleteDownloads(courseId, course_no);
                File course_file = new File(MyApplication.getNamedJsonDir(course_no));
                FileUtil.deleteRecursively(course_file);

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void clearDownloadCourses() {
        // Deletes every download row for every course. Files on disk are not touched.
        dbUtils.getDatabase().execSQL("delete from download_course");
    }

    /**
     * Drops the download rows of one course whether or not it is still enrolled (removeCourseIfUnused
     * calls it once no enrolment is left). course_no names the folder the caller deletes.
     */
    public void deleteDownloads(int courseId, String course_no) {
        // The underscore is escaped, so course 12 does not also match "123_...".
        dbUtils.getDatabase().execSQL("delete from download_course where course_sco_id like ? escape '!'",
                new Object[]{courseId + "!_%"});
    }

    public void deleteUserCourse(int course_id, String course_no, int user_course_id) {
        try {
            // Removes one enrolment, matched by course and user_course_id, then lets
            // removeCourseIfUnused clean downloads and files if that was the last enrolment of the
            // course.
            dbUtils.delete(User_Course.class, WhereBuilder.b("course_id", "=", course_id).and("user_course_id","=",user_course_id));
            removeCourseIfUnused(course_id,course_no);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<Scorm> findScormsByGroup(String group_id, int scorm_type) {
        List<Scorm> scorms = new ArrayList<Scorm>();
        try {
            // Same as findScorms but keyed by group_id, with an empty list on error.
            scorms = dbUtils.findAll(Scorm.class, WhereBuilder.b("group_id", "=", group_id));
        } catch (DbException e) {
            return scorms;
        }
        return scorms;
    }

    /**
     * Returns the status of the resource's download row, or 0 when there is none, so 0 also stands
     * for never downloaded.
     */
    public int getDownloadResourceStatus(String resource_id) {
        int status = 0;
        try {
            Download_resource downloadRes = dbUtils.findFirst(Selector.from(Download_resource.class).where("resource_id", "==", resource_id));
            if (downloadRes != null) {
                status = downloadRes.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }

    public void deleteDownloadResource(String resource_id) {
        try {
            // Removes the resource's download bookkeeping row. Any files on disk are left alone.
            dbUtils.delete(Download_resource.class, WhereBuilder.b("resource_id", "=", resource_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadCourse(String course_sco_id) {
        try {
            dbUtils.delete(Download_Course.class, WhereBuilder.b("course_sco_id", "=", course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new row. Unlike saveOrUpdateDownloadCourse, an existing row is not updated.
     */
    public void saveDownloadResource(Download_resource downloadRes) {
        try {
            dbUtils.save(downloadRes);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resource downloads with status 2, oldest first. It returns null on error.
     */
    public List<Download_resource> findPendingDownloadResources() {
        List<Download_resource> downResources = null;
        try {
            downResources = dbUtils.findAll(Selector.from(Download_resource.class).where("status", "=", "2").orderBy("create_time"));
            if (downResources != null) {
                return downResources;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Course downloads with status 1 or 7, oldest first. hasQueuedDownloads tests the same two
     * codes, and resetDownloadStatuses moves status 2 and 3 rows back to 1, bringing them into
     * this list.
     */
    public List<Download_Course> findQueuedDownloadCourses() {
        List<Download_Course> downCourses = null;
        try {
            downCourses = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "1").or("status","=","7").orderBy("create_time"));
            if (downCourses != null) {
                return downCourses;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
    public List<Download_Course> findDownloadingCourses() {
        List<Download_Course> downCourses = null;
        try {
            // Statuses 2, 3 and 1, oldest first. This is a wider set than
            // countActiveDownloadCourses, which counts 2 and 3 only.
            downCourses = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "2").or("status","=","3").or("status","=","1").orderBy("create_time"));
            if (downCourses != null) {
                return downCourses;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts resource rows with status 1 by loading them. It returns 0 on error.
     */
    public int countQueuedResources() {
        List<Download_resource> downResources = null;
        try {
            downResources = dbUtils.findAll(Selector.from(Download_resource.class).where("status", "=", "1"));
            if (downResources != null) {
                return downResources.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts course downloads with status 2 or 3. It returns 0 both for none and on error.
     */
    public int countActiveDownloadCourses() {
        List<Download_Course> downCourses = null;
        try {
            downCourses = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "2").or("status","=","3"));
            if (downCourses != null) {
                return downCourses.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Resource findResource(String resId) {
        Resource resource = null;
        try {
            resource = dbUtils.findFirst(Selector.from(Resource.class).where("id", "=", resId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resource;
    }

    public void updateResourceStatus(String resourceId, int status) {
        // Both values are bound as parameters. A resource_id with no row changes nothing.
        String sql = "update download_resource set status = ? where resource_id = ?";
        try {
            dbUtils.execNonQuery(new SqlInfo(sql, status, resourceId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateResourceProgress(String resourceId, int progress) {
        // Not wrapped in a try, so a database error propagates to the caller.
        dbUtils.getDatabase().execSQL("update download_resource set progress=? where resource_id=?",
                new Object[]{progress, resourceId});
    }

    /**
     * Returns -1 when no row exists. getDownloadStatusOrZero returns 0 in that case, so callers
     * must not mix the two.
     */
    public int getDownloadStatus(String course_sco_id) {
        int status = -1;
        try {
            Download_Course downCourse = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
            if (downCourse != null) {
                status = downCourse.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns null both when the row is missing and when the query fails.
     */
    public Download_Course findDownloadCourse(String scoId) {
        Download_Course downloadCourse;
        try {
           downloadCourse = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", scoId));

        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
        return downloadCourse;
    }

    public void saveOrUpdateDownloadCourse(Download_Course downloadCourse) {
        try {

            // DbUtils chooses between insert and update for the entity, so repeated calls for one
            // download keep a single row.
            dbUtils.saveOrUpdate(downloadCourse);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public Course findCourseByScoId(String course_sco_id) {
        Course course;
        // Requires an enrolment, a scorm row and a download row to all exist for the course, so an
        // unenrolled course or a package with no download row gives null. group by keeps one row
        // per course.
        String sql = "select course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where download_course.[course_sco_id] = ? group by course.id order by course.course_no";
        List<Course> courses = new ArrayList<Course>();
        try {
            courses = findAllBound(Course.class, sql, course_sco_id);
            if (courses.size() > 0) {
                course = courses.get(0);
            } else {
                course = null;
            }
        } catch (DbException e) {
            return null;
        }
        return course;
    }

    public Scorm findScormOfDownload(String course_sco_id) {
        Scorm scorm;
        // Returns the scorm package behind a download row, one row per sco_id, or null when there
        // is no download row.
        String sql = "select scorm.* from scorm inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where download_course.[course_sco_id] = ? group by scorm.sco_id";
        List<Scorm> scorms = new ArrayList<Scorm>();
        try {
            scorms = findAllBound(Scorm.class, sql, course_sco_id);
            if (scorms != null && scorms.size() > 0) {
                scorm = scorms.get(0);
            } else {
                scorm = null;
            }
        } catch (DbException e) {
            return null;
        }
        return scorm;
    }
    public void updateCourseElectiveCount(int course_id, int elective_count) {
        // Overwrites the stored elective_count for one course. Not wrapped in a try.
        dbUtils.getDatabase().execSQL("update course set elective_count=? where id=?", new Object[]{elective_count, course_id});
    }

    /**
     * Progress percentage to one decimal. The stored enrolment progress (a fraction) is added to
     * the minutes studied over course.getPeriod() and scaled by 100. Example: two packages with
     * 600 s and 330 s give 10 + 5 = 15 minutes, a period of 60 adds 0.25, and a stored 0.25 yields
     * 50.0.
     */
    public double computeProgress(int course_id, DownCourse course, int userCourseId) {
        double currentProgress = 0.0;
        User_Course user_course = null;
        try {
            // The enrolment is looked up by the DownCourse's own user_course_id, while session
            // times below use the userCourseId argument.
            user_course = dbUtils.findFirst(Selector.from(User_Course.class).where("course_id", "=", course_id).and("user_course_id","=",course.getUser_course_id()));
            List<Scorm> scorms = dbUtils.findAll(Selector.from(Scorm.class).where("course_id", "=", course_id));
            int sessionTime = 0;
            for (int j = 0; j < scorms.size(); j++) {
                // Seconds become whole minutes separately for each package before summing. For
                // example, 119 s counts as 1 minute, so remainders under 60 s are dropped per
                // package.
                int scormSessionTime = getScormSessionTime(userCourseId, scorms.get(j).getCourse_sco_id()) / 60;//本地session_time秒转换为分钟单位
                sessionTime += scormSessionTime;
            }

            double scormDuration = sessionTime;
            try {
                double temp = scormDuration / course.getPeriod();//时间分钟
                // If no enrolment row was found, getProgress throws here. The broad catch then
                // leaves currentProgress at 0.0.
                currentProgress = (user_course.getProgress() + temp) * 100.0;
            } catch (Exception e) {

            }
            // A completed enrolment (status 1) always shows 100, and any computed value at or over
            // 100 is capped there.
            if ((user_course != null && user_course.getStatus() == 1) || currentProgress >= 100.0) {
                currentProgress = 100.0;
            }

            BigDecimal b = new BigDecimal(currentProgress);
            // Half-up rounding to one decimal: for example, 33.333 becomes 33.3 and 66.666 becomes
            // 66.7.
            return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (DbException e) {
            e.printStackTrace();
            // A database error still returns the value reached so far, usually 0.0, rounded the
            // same way.
            BigDecimal b = new BigDecimal(currentProgress);
            return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    /**
     * Returns 0 when the package is unknown. Otherwise it gives the saved lesson location for this
     * enrolment, which is also 0 when no sync row exists yet.
     */
    public int getLessonLocationByScoId(String course_sco_id,int user_course_id) {
        Scorm scorm = null;
        try {
            scorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id","==",course_sco_id));
            if (scorm != null) {
                return getScormLessonLocation(user_course_id,scorm.getCourse_sco_id());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void updateUserCourseProgress(int course_id, double progress, int user_course_id) {
        // The progress stored here is the base fraction that computeProgress adds session minutes
        // to. Both course_id and user_course_id must match the row.
        dbUtils.getDatabase().execSQL("update user_course set progress=? where course_id=? and user_course_id=?",
                new Object[]{progress, course_id,user_course_id});
    }
    public boolean isDownloadCompleted(String course_sco_id) {
        try {
            // True only when the download row exists and has status 5.
            Download_Course downCourse = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id).and("status","=",5));
            if (downCourse != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 when there is no row, unlike getDownloadStatus, which returns -1.
     */
    public int getDownloadStatusOrZero(String course_sco_id) {
        try {
            Download_Course downCourse = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
            if (downCourse != null) {
                return downCourse.getStatus();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void updateDownloadCourseStatus(String course_sco_id, int status) {
        // Status and id are bound. A course_sco_id with no row is a silent no-op.
        String sql = "update download_course set status = ? where course_sco_id = ?";
        try {
            dbUtils.execNonQuery(new SqlInfo(sql, status, course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateDownloadCourseProgress(String course_sco_id, float d) {
        // Stores the float progress value as given. Not wrapped in a try.
        dbUtils.getDatabase().execSQL("update download_course set progress=? where course_sco_id=?",
                new Object[]{d, course_sco_id});
    }

    public boolean isCourseDownloaded(int course_id) {
        List<Download_Course> downCourses = null;
        // True once any package of the course has a download row with status 5, so one finished
        // package is enough for the whole course.
        String sql = "select download_course.* from download_course inner join scorm on scorm.[course_sco_id] = download_course.[course_sco_id] inner join course on course.[id] = scorm.[course_id] where download_course.[status]=5 and course.[id]='" + course_id +"'" + " group by scorm.sco_id";
        try {
            downCourses = dbUtils.findAll(Download_Course.class,sql);
            if (downCourses != null && downCourses.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasQueuedDownloads() {
        List<Download_Course> downCourses = null;
        try {
            // Same status codes, 1 and 7, as findQueuedDownloadCourses, but it returns only
            // whether any such row exists.
            downCourses = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "1").or("status", "=", "7"));
            if (downCourses != null && downCourses.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public boolean hasUnfinishedDownloads() {
        List<Download_Course> downCourses = null;
        try {
            // Every status other than 5 counts as unfinished, including rows never started.
            downCourses = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "!=", "5"));
            if (downCourses != null && downCourses.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<Scorm> findScormsOfCourse(int course_id, int scorm_type) {
        List<Scorm> scorms = new ArrayList<Scorm>();
        try {
            // Returns all scorm rows of the course. On error the empty list is kept.
            scorms = dbUtils.findAll(Selector.from(Scorm.class).where("course_id", "=", course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return scorms;
    }

    public Course findElectedCourseByScoId(String course_sco_id) {

        // Like findCourseByScoId but without the download join: an enrolled course owning the
        // package is enough. Returns null otherwise.
        String sql = "select course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id where scorm.[course_sco_id] = ? order by course.course_no";
        List<Course> courses = new ArrayList<Course>();
        try {
            courses = findAllBound(Course.class, sql, course_sco_id);
            if (courses.size() > 0) {
                return courses.get(0);
            } else {
                return null;
            }
        } catch (DbException e) {
            return null;
        }
    }
    public Scorm findScormByScoId(String course_sco_id) {
        // Plain lookup of a package by its course_sco_id, with the id bound. Returns null when
        // absent or on error.
        String sql = "select scorm.* from scorm where scorm.[course_sco_id] = ?";
        List<Scorm> scorms = new ArrayList<Scorm>();
        try {
            scorms = findAllBound(Scorm.class, sql, course_sco_id);
            if (scorms.size() > 0) {
                return scorms.get(0);
            } else {
                return null;
            }
        } catch (DbException e) {
            return null;
        }
    }

    public List<Download_Course> findCompletedDownloadCourses() {
        List<Download_Course> downCourses = null;
        try {
            // Rows with status 4 or 6, oldest first. These are the two codes
            // migrateDownloadStatuses writes.
            downCourses = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "4").or("status","=","6").orderBy("create_time"));
            if (downCourses != null) {
                return downCourses;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Download_Course findExistingDownloadCourse(String course_sco_id) {
        try {
            // Returns the row or null. It gives the same result as findDownloadCourse for a
            // missing row or a failed query.
            Download_Course	downCourse = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
            if (downCourse != null) {
                return downCourse;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    //将课件类型6改为3
    public void upgradeCoursewareTypes() {
        // Rewrites every course stored with courseware_type 6 to 3. Running it twice changes
        // nothing further.
        dbUtils.getDatabase().execSQL("update course set courseware_type= 3 where courseware_type=6");
    }

    public void resetDownloadStatuses() {
        // Rows left in status 2 or 3 are put back to 1. That places them among the rows
        // findQueuedDownloadCourses and hasQueuedDownloads return.
        dbUtils.getDatabase().execSQL("update download_course set status= 1 where status=2 or status = 3");
    }

    public boolean hasPendingDownloads() {
        List<Download_Course> downCourses = null;
        try {
            // Runs the same query as hasUnfinishedDownloads and gives the same result, false on
            // error included.
            downCourses = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "!=", "5"));
            if (downCourses != null && downCourses.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public List<Course> findDownloadedCourses(int status) {
        String sql = "";
        // Status 5 selects courses with at least one package at status 5. Any other value selects
        // courses with at least one package at a different status, so a course can appear in both
        // lists.
        if (status == 5) {
            sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id "
                    + "where download_course.[status]=5 order by download_course.[create_time] desc";
        }
        else {
            sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id "
                    + "where download_course.[status]<>5 order by download_course.[create_time] desc";
        }
        List<Course> courses = new ArrayList<Course>();
        try {
            courses = dbUtils.findAll(Course.class,sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return courses;
    }

    public List<Scorm> findDownloadedScorms(int status, int course_id) {
        String sql = "";
        // Limits the result to packages of one enrolled course that have a download row. course_id
        // is an int, so only digits and a minus sign reach the SQL.
        sql = "select scorm.* from scorm inner join download_course on download_course.[course_sco_id]=scorm.course_sco_id "
                + "inner join course on course.id=scorm.course_id "
                + "inner join user_course on user_course.course_id=course.id "
                + "where user_course.course_id=scorm.course_id and course.id=" +course_id;
        // Mirrors findDownloadedCourses: 5 keeps packages at status 5, anything else keeps the
        // rest. group by sco_id gives one row per package, ordered by scorm id.
        if (status == 5) {
            sql += " and download_course.[status]=5 group by scorm.sco_id order by scorm.id";
        }
        else {
            sql += " and download_course.[status]<>5 group by scorm.sco_id order by scorm.id";
        }
        List<Scorm> scorms = new ArrayList<Scorm>();
        try {
            scorms = dbUtils.findAll(Scorm.class,sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return scorms;
    }

    public void migrateDownloadStatuses() {
        // Status 1 and 2 become 6, and 3 and 7 become 4. Neither new value is matched by the other
        // statement, so their order does not change the outcome. Afterwards these rows leave the
        // queued lists and appear in findCompletedDownloadCourses.
        dbUtils.getDatabase().execSQL("update download_course set status= 6 where status=1 or status=2");
        dbUtils.getDatabase().execSQL("update download_course set status= 4 where status=3 or status=7");
    }

    public void deleteScormDownload(Scorm scorm) {
        // The course must be looked up before the row is deleted below, because findCourseByScoId
        // joins on this package's download_course row.
        Course course = findCourseByScoId(scorm.getCourse_sco_id());
        String[] sco_files = scorm.getSco_url().split("/");
        // The first path segment of sco_url is the package folder. For example, "pkg1/index.html"
        // gives "pkg1", which is deleted under the course's own directory.
        String course_dir = sco_files[0];
        if (course != null) {
            String local_dir = MyApplication.getNestedDir(course.getCourse_no(),course_dir);
            File dir = new File(local_dir);
            FileUtil.deleteRecursively(dir);
        }
        // The download row is deleted even when no course was found and no folder was removed.
        String sql = "delete from download_course where download_course.[course_sco_id]=?";
        dbUtils.getDatabase().execSQL(sql, new Object[]{scorm.getCourse_sco_id()});
    }

    public void clearAssigns() {
        dbUtils.configAllowTransaction(true);
        try {
            // Removes every assign row. Enrolment rows that carry assign ids are left untouched.
            dbUtils.execNonQuery("DELETE FROM assign");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same type codes as findCourses, but it selects the explicit courseColumns list and maps rows
     * into DownCourse through queryDownCourses. Every case except 11 concatenates id into the SQL.
     * Type 11 binds the lecturer.
     */
    public List<DownCourse> findDownCourses(int type, int id, String lecturer) {
        String sql = null;
        Object[] bindArgs = new Object[0];
        switch (type) {
            case 1:
                // Cases 1 and 2 filter on the enrolment's own type (0 or 1) rather than the
                // course's course_type. They also append userCourseColumns so the enrolment ids
                // can be read.
                sql = courseColumns + userCourseColumns + " from course inner join user_course on user_course.course_id= course.id where user_course.status = " + 0 + " and user_course.type=0 order by user_course.elective_time desc";
                break;
            case 2:
                sql = courseColumns + userCourseColumns + " from course inner join user_course on user_course.course_id= course.id where user_course.status = " + 0 + " and user_course.type=1 order by user_course.elective_time desc";
                break;
            case 3:
                sql = courseColumns + userCourseColumns + " from course inner join user_course on user_course.course_id= course.id where user_course.status = " + 1 + " and user_course.complete_year like '" + id + "%' order by course.course_no";
                break;
            case 4:
                // Only package rows whose user_course_id equals the enrolment's count.
                // updateUserCourseId writes that column, so packages it has not marked do not
                // appear here.
                sql = courseColumns + " from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where user_course.user_course_id=scorm.user_course_id order by download_course.[create_time] desc";
                break;
            case 5:
                sql = courseColumns + " from course inner join channel on channel.course_id= course.id where channel.channel_id = " + 1 + " and datetime(create_time) > '" + DateUtils.getDateAfterDays(-30) +"'" + "ORDER BY channel.sn";
                break;
            case 6:
                sql = courseColumns + " from course inner join channel on channel.course_id= course.id where channel.channel_id = " + 2 + " ORDER BY channel.sn";
                break;
            case 7:
                sql = courseColumns + " from course inner join channel on channel.course_id= course.id where channel.channel_id = " + 3 + " ORDER BY channel.sn";
                break;
            case 8:
                sql = courseColumns + " from course where category like '%," + id + ",%' or category like '" + id + ",%' or category like '%," + id + "' or category like " + id + " order by course.course_no";
                break;
            case 9:
                sql = courseColumns + " from course inner join user_course on user_course.course_id= course.id inner join class_course on class_course.course_id = course.id where class_course.class_id = " + id + " order by course.course_no";
                break;
            case 11:
                sql = courseColumns + " from course where lecturer = ? order by course.course_no";
                bindArgs = new Object[]{lecturer};
                break;
            case 10:
                sql = courseColumns + " from course where category like '%," + id + ",%' or category like '" + id + ",%' or category like '%," + id + "' or category like " + id + " order by course.course_no";
                break;
        }

        // bindArgs is an empty array, not null, for every case but 11, so the same SqlInfo path
        // serves both.
        SqlInfo sqlInfo = new SqlInfo(sql, bindArgs);
        // Only types 1 to 3 append userCourseColumns, so only they are read in mode 1. Every other
        // type uses mode 0 and gets the default ids.
        return (type >= 1 && type <= 3) ? queryDownCourses(sqlInfo, 1) : queryDownCourses(sqlInfo, 0);
    }

    public List<DownCourse> findAssignedDownCourses() {
        List<DownCourse> downCourses = new ArrayList<DownCourse>();
        int assign_id;
        String course_column = courseColumns + assignColumns;
        // Only the first assign row is used, in table order. With no assign rows the result is an
        // empty list.
        List<Assign> assigns = findAllAssigns();
        if (assigns.size() > 0) {
            assign_id = assigns.get(0).getAssign_id();
            // Mode -1 reads assign_id and assign_name from positions 22 and 23, which
            // assignColumns supplies.
            return queryDownCourses(course_column + " from course inner join assign on assign.course_id= course.id where assign.assign_id=" + assign_id + " order by course.course_no", -1);
        }
        else {
            return downCourses;
        }
    }

    public List<Assign> findAllAssigns(){
        List<Assign> assigns = new ArrayList<Assign>();
        try {
            // Returns every assign row unfiltered, or the empty list on error.
            assigns = dbUtils.findAll(Assign.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return assigns;
    }

    public List<DownCourse> findCompletedCoursesOfYear(String year) {
        // year is bound with a trailing %, so it is matched as a prefix of complete_year. Only
        // completed (status 1) enrolments of any type except 2 are included.
        return queryDownCourses(new SqlInfo(courseColumns + userCourseColumns + " from course inner join user_course on user_course.course_id= course.id where user_course.complete_year like ? and user_course.status = " + 1 + " and user_course.type<>2 order by course.course_no", year + "%"), 1);
    }

    /**
     * Convenience for SQL that has no bind arguments.
     */
    public List<DownCourse> queryDownCourses(String sql, int type) {
        return queryDownCourses(new SqlInfo(sql), type);
    }

    /**
     * Builds DownCourse objects by cursor position, so the select list must begin with
     * courseColumns. type 1 also needs userCourseColumns and type -1 needs assignColumns. Any
     * other type sets assign_id -1, assign_name "" and user_course_id -1.
     */
    private List<DownCourse> queryDownCourses(SqlInfo sqlInfo, int type) {
        List<DownCourse> downCourses = new ArrayList<DownCourse>();
        try {
            Cursor cursor = dbUtils.execQuery(sqlInfo);
            try {
            while (cursor.moveToNext()) {
                DownCourse course = new DownCourse();
                course.setId(cursor.getInt(0));
                course.setCourse_no(cursor.getString(1));
                course.setCourse_name(cursor.getString(2));
                course.setCategory(cursor.getString(3));
                course.setCourse_introduction(cursor.getString(4));
                course.setLogo1(cursor.getString(5));
                course.setLogo2(cursor.getString(6));
                course.setCourse_type(cursor.getInt(7));
                course.setCourseware_type(cursor.getInt(8));
                course.setLecturer(cursor.getString(9));
                course.setLecturer_avatar(cursor.getString(10));
                course.setLecturer_introduction(cursor.getString(11));
                course.setElective_count(cursor.getInt(12));
                course.setComment_score(cursor.getDouble(13));
                course.setComment_count(cursor.getInt(14));
                course.setPeriod(cursor.getInt(15));
                course.setCredit(cursor.getDouble(16));
                course.setIs_test(cursor.getInt(17));
                course.setCreate_time(cursor.getString(18));
                course.setDeleted(cursor.getInt(19));
                course.setSn(cursor.getInt(20));
                // flag is always reset to false for freshly read rows.
                course.setFlag(false);
                course.setDefinition(cursor.getInt(21));
                if (type == 1) {
                    course.setAssign_id(cursor.getInt(22));
                    course.setAssign_name(cursor.getString(23));
                    course.setUser_course_id(cursor.getInt(24));
                } else if (type == -1) {
                    course.setAssign_id(cursor.getInt(22));
                    course.setAssign_name(cursor.getString(23));
                    // Assign-based rows carry no enrolment, so user_course_id is fixed at -1
                    // instead of being read.
                    course.setUser_course_id(-1);
                } else {
                    course.setAssign_id(-1);
                    course.setAssign_name("");
                    course.setUser_course_id(-1);
                }
                downCourses.add(course);
            }
            } finally {
                // The cursor is closed even when a getter throws, before the exception leaves this
                // method.
                cursor.close();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downCourses;
    }

    public List<Assign> findAssignsGrouped() {
        List<Assign> assigns = new ArrayList<Assign>();
        try {
            // One row per assign_id. Which of a group's rows represents it is not fixed by the
            // query.
            assigns = dbUtils.findAll(Assign.class,"select * from assign  group by assign_id");
            if (assigns.size() > 0) {
                return assigns;
            }
        } catch (DbException e) {
            return assigns;
        }
        return assigns;
    }

    public List<DownCourse> findAssignedDownCoursesByName(String assign_name) {
        List<DownCourse> downCourses = new ArrayList<DownCourse>();
        int assign_id;
        String course_column = courseColumns + assignColumns;
        // Uses the first assign row with that exact name. An unknown name gives an empty list.
        List<Assign> assigns = findAssignsByName(assign_name);
        if (assigns.size() > 0) {
            assign_id = assigns.get(0).getAssign_id();
            return queryDownCourses(course_column + " from course inner join assign on assign.course_id= course.id where assign.assign_id=" + assign_id + " order by course.course_no", -1);
        } else {
            return downCourses;
        }
    }

    private List<Assign> findAssignsByName(String assign_name) {
        List<Assign> assigns = new ArrayList<Assign>();
        try {
            assigns = dbUtils.findAll(Selector.from(Assign.class).where("assign_name", "=", assign_name));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return assigns;
    }

    public int findUserCourseId(int course_id) {
        int user_course_id = -1;
        try {
            // Only enrolments of type 0 are considered. The first match's user_course_id is
            // returned, or -1 when none.
            List<User_Course> user_courses = dbUtils.findAll(Selector.from(User_Course.class).where("type", "=", 0).and("course_id", "=", course_id));
            if (user_courses.size() > 0) {
                user_course_id = user_courses.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user_course_id;
    }

    public int findUserCourseIdByAssign(int coure_id, int assign_id) {
        int user_course_id = -1;
        try {
            // Restricted to enrolments with class_id 0, matching both course and assign. Returns
            // -1 when none.
            List<User_Course> user_courses = dbUtils.findAll(Selector.from(User_Course.class).where("course_id", "=", coure_id).and("assign_id", "=", assign_id).and("class_id", "=", 0));
            if (user_courses.size() > 0) {
                user_course_id = user_courses.get(0).getUser_course_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user_course_id;
    }

    /**
     * Marks every scorm of the course with the enrolment just joined, which findDownCourses
     * case 4 joins on.
     */
    public void updateUserCourseId(String course_id, int user_course_id) {
        // course_id is a String bound as a parameter. Every package of the course gets the same
        // user_course_id.
        dbUtils.getDatabase().execSQL("update scorm set user_course_id=? where course_id=?",
                new Object[]{user_course_id, course_id});
    }

    public void deleteAssign(String course_ids, int assign_id) {
        try {

            // Deletes only rows matching both the course id and the assign id.
            dbUtils.delete(Assign.class, WhereBuilder.b("course_id", "=",course_ids).and("assign_id","=",assign_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    //查找课件进度
    public double getUserCourseProgress(int user_course_id) {
        double processProgress = 0.0;
        try {
            // Returns the stored progress fraction of the first enrolment with this id, or 0.0.
            User_Course user_course = dbUtils.<User_Course>findFirst(Selector.from(User_Course.class).where("user_course_id", "=", user_course_id));
            if (user_course != null)
                processProgress = user_course.getProgress();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return processProgress;
    }
//根据名称查询任务id
    public int findAssignIdByName(int course_id, String assign_name) {
        int assign_id = -1;
        try {
            // Looks the name up in the enrolment table, not the assign table. It returns the
            // assign_id of the first match, or -1.
            List<User_Course> user_courses = dbUtils.findAll(Selector.from(User_Course.class).where("course_id", "=", course_id).and("assign_name", "=", assign_name));
            if (user_courses.size() > 0) {
                assign_id = user_courses.get(0).getAssign_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return assign_id;
    }
    //判断任务是否存在
    public boolean hasAssignNamed(String assign_name) {
        List<Assign> assigns = null;
        try {
            // True when any assign row has exactly this name.
            assigns = dbUtils.findAll(Selector.from(Assign.class).where("assign_name","=",assign_name));
            if (assigns != null && assigns.size() > 0) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
//查找scorm同步数据
    public int getScormSessionTime(int user_course_id, String course_sco_id) {
        int session_time = 0;
        try {
            Scorm_Sync scorm_sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class).where("user_course_id", "=", user_course_id).and("course_sco_id", "=", course_sco_id));
            if (scorm_sync != null) {
                session_time = scorm_sync.getSession_time();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return session_time;
    }


    /**
     * Same key pair as getScormSessionTime, returning learn_times or 0.
     */
    public int getScormLearnTimes(int user_course_id, String course_sco_id) {
        int learn_times = 0;
        try {
            Scorm_Sync scorm_sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class).where("user_course_id", "=", user_course_id).and("course_sco_id", "=", course_sco_id));
            if (scorm_sync != null) {
                learn_times = scorm_sync.getLearn_times();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return learn_times;
    }

    /**
     * Same key pair again, returning the saved lesson_location or 0.
     */
    public int getScormLessonLocation(int user_course_id, String course_sco_id) {
        int lesson_location = 0;
        try {
            Scorm_Sync scorm_sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class).where("user_course_id", "=", user_course_id).and("course_sco_id", "=", course_sco_id));
            if (scorm_sync != null) {
                lesson_location = scorm_sync.getLesson_location();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lesson_location;
    }

    public List<Scorm_Sync> findActiveScormSyncs() {
        List<Scorm_Sync> scorm_syncs = new ArrayList<Scorm_Sync>();
        try {
            // Sync rows whose enrolment no longer exists are purged first, so the rows returned
            // always belong to a current enrolment.
            dbUtils.getDatabase().execSQL("delete from scorm_sync where scorm_sync.user_course_id not in (select user_course_id from user_course)");
            // Keeps rows with session time above zero. In LIKE, _ matches any single character, so
            // "%_%" accepts any course_sco_id at least one character long.
            scorm_syncs = dbUtils.findAll(Selector.from(Scorm_Sync.class).where("session_time", ">", "0").and("course_sco_id", "like", "%_%"));
            if (scorm_syncs.size() > 0) {
                return scorm_syncs;
            }
        } catch (DbException e) {
            return scorm_syncs;
        }
        return scorm_syncs;
    }

    public List<Scorm_Sync> findScormSyncs(int course_id, int userCourseId) {
        List<Scorm_Sync> scorm_syncs = new ArrayList<Scorm_Sync>();
        try {
            // Sync rows of one course and enrolment with positive session time. course_id is
            // filled by insertScormSync from the scorm row.
            scorm_syncs = dbUtils.findAll(Selector.from(Scorm_Sync.class).where("session_time", ">", 0).and("course_id", "=", course_id).and("user_course_id", "=", userCourseId));
            return scorm_syncs;
        } catch (DbException e) {
            e.printStackTrace();
        }

        return scorm_syncs;
    }

    /**
     * Maps a course_sco_id to the package's sco_id, or "" when no scorm row exists.
     */
    public String getScoId(String course_sco_id) {
        Scorm scorm = null;
        try {
            scorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id", "=", course_sco_id));
            if (scorm != null) {
                return scorm.getSco_id();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return "";
    }
    //判断同步记录是否存在
    private boolean hasScormSync(String courseScoId, int user_course_id) {
        Scorm_Sync scorm_sync = null;
        try {
            scorm_sync = dbUtils.findFirst(Selector.from(Scorm_Sync.class).where("course_sco_id","=",courseScoId).and("user_course_id", "=", user_course_id));
            if (scorm_sync != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
    //同步插入记录到本地数据库
    private void insertScormSync (int user_course_id, String course_sco_id, String last_learn_time, int learn_times, int lesson_location, int session_time) {
        Scorm_Sync scorm_sync = new Scorm_Sync();
        scorm_sync.setCourse_sco_id(course_sco_id);
        scorm_sync.setLast_learn_time(last_learn_time);
        scorm_sync.setLearn_times(learn_times);
        scorm_sync.setLesson_location(lesson_location);
        scorm_sync.setSession_time(session_time);
        scorm_sync.setUser_course_id(user_course_id);
        try {
            Scorm scorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id", "=", course_sco_id));
            if (scorm != null) {
                scorm_sync.setCourse_id(scorm.getCourse_id());
            }
            dbUtils.save(scorm_sync);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
//更新本地同步数据
    public void updateScormLearnTimes(String course_sco_id, int learn_times, int user_course_id) {
        // Upsert: an existing row gets only learn_times replaced. Otherwise a new row starts with
        // this learn_times and zero location and session time.
        if (hasScormSync(course_sco_id,user_course_id)) {
            dbUtils.getDatabase().execSQL("update scorm_sync set learn_times= ? where course_sco_id = ? and user_course_id= ?", new Object[]{learn_times, course_sco_id,user_course_id});
        } else {
            insertScormSync(user_course_id, course_sco_id, "", learn_times, 0, 0);
        }
    }

    /**
     * Upsert that sets session_time. A new row starts with zero learn times and location.
     */
    public void updateScormSessionTime(String course_sco_id, int session_time, int user_course_id) {
        if (hasScormSync(course_sco_id,user_course_id)) {
            dbUtils.getDatabase().execSQL("update scorm_sync set session_time= ? where course_sco_id = ? and user_course_id= ?", new Object[]{session_time, course_sco_id,user_course_id});
        } else {
            insertScormSync(user_course_id, course_sco_id, "", 0, 0, session_time);
        }
    }

    /**
     * Adds one to learn_times. With no row yet, getScormLearnTimes returns 0, so the inserted row
     * starts at 1.
     */
    public void incrementScormLearnTimes(Scorm scorm,int user_course_id) {
        if (hasScormSync(scorm.getCourse_sco_id(),user_course_id)) {
            int learn_times = getScormLearnTimes(user_course_id,scorm.getCourse_sco_id());
            learn_times++;
            dbUtils.getDatabase().execSQL("update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?",
                    new Object[]{learn_times, scorm.getCourse_sco_id(),user_course_id});
        } else {
            int learn_times = getScormLearnTimes(user_course_id,scorm.getCourse_sco_id());
            learn_times++;
            insertScormSync(user_course_id, scorm.getCourse_sco_id(), "", learn_times, 0, 0);
        }
    }

    public void doNothing(String course_sco_id, int user_course_id) {}

    /**
     * Same effect as updateScormSessionTime, with the arguments in a different order.
     */
    public void updateScormSessionTimeByUser(int session_time, String course_sco_id, int user_course_id) {
        if (hasScormSync(course_sco_id,user_course_id)) {
            dbUtils.getDatabase().execSQL("update scorm_sync set session_time=? where course_sco_id=? and user_course_id=?",
                    new Object[]{session_time, course_sco_id,user_course_id});
        } else {
            insertScormSync(user_course_id, course_sco_id, "", 0, 0, session_time);
        }
    }

    /**
     * Sets location and last_learn_time together, so both always describe the same visit. A new
     * row starts with zero learn times and session time.
     */
    public void updateScormLessonLocation(int location, String lastLearnTime, String course_sco_id, int user_course_id) {
        if (hasScormSync(course_sco_id,user_course_id)) {
            dbUtils.getDatabase().execSQL("update scorm_sync set lesson_location=? , last_learn_time = ? where course_sco_id=? and user_course_id=?",
                    new Object[]{location,lastLearnTime, course_sco_id,user_course_id});
        } else {
            insertScormSync(user_course_id, course_sco_id, lastLearnTime, 0, location, 0);
        }
    }

    /**
     * Increments learn_times like incrementScormLearnTimes, but finds the package by course_sco_id
     * first.
     */
    public void incrementScormLearnTimesByScoId(String course_sco_id, int user_course_id) {
        Scorm scorm = null;
        try {
            scorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id", "==", course_sco_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (hasScormSync(course_sco_id,user_course_id)) {
            int learn_times = getScormLearnTimes(user_course_id,scorm.getCourse_sco_id());
            learn_times++;
            dbUtils.getDatabase().execSQL("update scorm_sync set learn_times=? where course_sco_id=? and user_course_id=?",
                    new Object[]{learn_times, course_sco_id,user_course_id});
        } else {
            int learn_times = getScormLearnTimes(user_course_id,scorm.getCourse_sco_id());
            learn_times++;
            insertScormSync(user_course_id, course_sco_id, "", learn_times, 0, 0);
        }
    }
//重置scorm学习次数和学习长度
    public void resetScormSyncTimes(int course_id, int user_course_id) {
        // Zeroes learn counts and session time for every package of the course under this
        // enrolment. Lesson location and last learn time are kept.
        dbUtils.getDatabase().execSQL("update scorm_sync set learn_times=0, session_time=0 where course_id=? and user_course_id=?",
                new Object[]{course_id,user_course_id});
    }

    public void deleteScormSyncs(String course_sco_id, int user_course_id) {
        try {
            // Deletes every sync row of the enrolment, across all of its packages.
            dbUtils.delete(Scorm_Sync.class, WhereBuilder.b("user_course_id", "=", user_course_id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<User_Course> findUserCourses(int course_id) {
        List<User_Course> user_courses = new ArrayList<User_Course>();
        try {
            // All enrolments of the course, ordered by type ascending, so type 0 rows come first.
            user_courses = dbUtils.findAll(Selector.from(User_Course.class).where("course_id","=",course_id).orderBy("type"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user_courses;
    }

    public List<Scorm_Sync> findScormSyncsPerUser() {
        List<Scorm_Sync> scorm_syncs = new ArrayList<Scorm_Sync>();
        try {
            // One row per enrolment with positive session time. Which row stands for each
            // enrolment is not fixed by the query.
            scorm_syncs = dbUtils.findAll(Scorm_Sync.class,"select * from scorm_sync where scorm_sync.session_time >0 group by user_course_id");
            if (scorm_syncs.size() > 0) {
                return scorm_syncs;
            }
        } catch (DbException e) {
            return scorm_syncs;
        }
        return scorm_syncs;
    }

}
