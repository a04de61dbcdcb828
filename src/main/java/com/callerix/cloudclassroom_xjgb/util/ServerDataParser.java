/*
 * Turns server JSON files and course-package XML manifests into bean objects, and writes many of
 * them to the local SQLite store through xUtils DbUtils. The JSON methods share one pattern: read
 * the file with FileUtil.readFile, check that the top-level "status" equals 1, map each array
 * entry field by field, and then save, replace or delete rows. The XML methods locate nodes either
 * by XPath (queryXmlNodes) or by DOM tag lookup (findXmlElements), then read attributes by index.
 * The dbUtils field is set in the constructor and reassigned by every method that receives a
 * CourseDatabase, so methods that take no database argument write through whichever DbUtils was
 * set last.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.content.Context;
import android.text.TextUtils;

import com.callerix.cloudclassroom_xjgb.bean.Assign;
import com.callerix.cloudclassroom_xjgb.bean.Chat;
import com.callerix.cloudclassroom_xjgb.bean.Class_Course;
import com.callerix.cloudclassroom_xjgb.bean.Course;
import com.callerix.cloudclassroom_xjgb.bean.Course1;
import com.callerix.cloudclassroom_xjgb.bean.CourseMenu;
import com.callerix.cloudclassroom_xjgb.bean.CourseMenuChild;
import com.callerix.cloudclassroom_xjgb.bean.CourseNav;
import com.callerix.cloudclassroom_xjgb.bean.CourseNavchild;
import com.callerix.cloudclassroom_xjgb.bean.DownCourse;
import com.callerix.cloudclassroom_xjgb.bean.GroupList;
import com.callerix.cloudclassroom_xjgb.bean.GroupUser;
import com.callerix.cloudclassroom_xjgb.bean.Notice;
import com.callerix.cloudclassroom_xjgb.bean.Photo;
import com.callerix.cloudclassroom_xjgb.bean.PhotoZanCount;
import com.callerix.cloudclassroom_xjgb.bean.Resource;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.bean.TCourse;
import com.callerix.cloudclassroom_xjgb.bean.Title_Href;
import com.callerix.cloudclassroom_xjgb.bean.User_Class;
import com.callerix.cloudclassroom_xjgb.bean.User_Course;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServerDataParser {
	/**
	 * Holds the class array from the most recent parseUserClasses call; it is an instance field,
	 * so concurrent calls on one parser share it.
	 */
	private JSONArray items;
	private CourseDatabase dbManager;
	/**
	 * Set from the singleton CourseDatabase in the constructor and overwritten by most methods
	 * that take a dbManager. parseAssigns, saveScormItems, and the save steps of parseDownCourses
	 * and saveUserCourses use whatever value is current.
	 */
	private DbUtils dbUtils;
	private Context context;
	/**
	 * If CourseDatabase.getInstance returns null, both dbManager and dbUtils stay null. Methods
	 * that use those fields without receiving their own CourseDatabase then fail on first use.
	 */
	public ServerDataParser(Context context) {
		this.context = context;
		dbManager = CourseDatabase.getInstance(context);
		if (null != dbManager) {
			dbUtils = dbManager.getDbUtils();
		}
	}

	/**
	 * Returns an empty list when the status is not 1, when the file is not valid JSON, or when the
	 * chosen array is missing; these cases are indistinguishable to the caller. Nothing is stored
	 * in the database.
	 */
	public ArrayList<User_Class> parseUserClasses(String filename,boolean userClass) {
		ArrayList<User_Class> user_classes = new ArrayList<>();
		try {
			String jsonStr = FileUtil.readFile(filename);
			User_Class user_class;
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				// The flag picks which top-level array to read, "user_class" or "class". The
				// entries in both arrays are mapped with the same field set.
				if (userClass) {
					// Getting JSON Array node
					items = jsonObj.getJSONArray("user_class");
				}else {
					items = jsonObj.getJSONArray("class");
				}
				// looping through All Items
				for (int i = 0; i < items.length(); i++) {
					JSONObject c = items.getJSONObject(i);

					user_class = new User_Class();
					user_class.setId(c.optInt("id"));
					// The same "id" value is stored twice, as an int and as its string form. For
					// example, id 12 gives id 12 and uuid "12"; a missing id gives 0 and an empty
					// string.
					user_class.setUuid(c.optString("id"));
					user_class.setClass_name(c.optString("class_name"));
					user_class.setTraining_type(c.optString("training_type"));
					user_class.setStart(c.optString("start"));
					user_class.setEnd(c.optString("end"));
					user_class.setIntroduction(c.optString("introduction"));
					user_class.setClass_exam(c.optInt("class_exam"));
					// 报名设置
					user_class.setSign_open(c.optInt("sign_open")); // 是否开启
					user_class.setSign_limit(c.optInt("sign_limit")); // 报名人数上限
					user_class.setSingn_verify(c.optInt("sign_verify"));
					user_class.setStatus(c.optInt("status"));
					user_class.setClass_status(c.optInt("class_status"));
					user_class.setMessage(c.optString("message"));

					user_classes.add(user_class);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user_classes;
	}

	/**
	 * 解析群聊列表
	 */
	public void saveChats(String json, CourseDatabase dbManager, String type) {
		// Saves each received chat under relation_id = type without first removing existing rows,
		// then deletes the ids listed in "delete_chat". If "delete_chat" is absent, getJSONArray
		// throws after the chats are already saved, and the exception is only logged.
		dbUtils = dbManager.getDbUtils();
		String jsonStr = FileUtil.readFile(json);
		ArrayList<Chat> chats = new ArrayList<>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray chatsArr = jsonObj.getJSONArray("chat");
				for (int i = 0; i < chatsArr.length(); i++) {
					JSONObject obj = chatsArr.optJSONObject(i);
					Chat chat = new Chat();
					chat.setId(obj.optInt("id"));
					chat.setUser_id(obj.optInt("user_id"));
					chat.setRealname(obj.optString("realname"));
					chat.setContent(obj.optString("content"));
					chat.setCreate_time(obj.optString("create_time"));
					chat.setAvatar(obj.optString("avatar"));
					chat.setRelation_id(type);
					chats.add(chat);
				}
				// 保存数据
				dbUtils.configAllowTransaction(true);
				dbUtils.saveAll(chats);
				dbUtils.configAllowTransaction(false);

				// 删除数据库中已删除的
				JSONArray deleteArr = jsonObj.getJSONArray("delete_chat");
				int str[] = new int[deleteArr.length()];
				for (int i = 0; i < deleteArr.length(); i++) {
					str[i] = deleteArr.optInt(i);
					dbManager.deleteChat(str[i]);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析群聊列表
	 */
	public List<Chat> parseChats(String json, CourseDatabase dbManager, String type) {
		// Unlike saveChats, this method replaces rows: each chat's old row with the same id and
		// relation_id is deleted before the batch save, so refetching a chat overwrites it instead
		// of adding a second row. It returns null only when status is not 1. On a JSON or database
		// error it returns the chats mapped up to that point.
		dbUtils = dbManager.getDbUtils();
		String jsonStr = FileUtil.readFile(json);
		ArrayList<Chat> chats = new ArrayList<Chat>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray chatsArr = jsonObj.getJSONArray("chat");
				for (int i = 0; i < chatsArr.length(); i++) {
					JSONObject obj = chatsArr.getJSONObject(i);
					Chat chat = new Chat();
					chat.setId(obj.optInt("id"));
					chat.setUser_id(obj.optInt("user_id"));
					chat.setRealname(obj.optString("realname"));
					chat.setContent(obj.optString("content"));
					chat.setCreate_time(obj.optString("create_time"));
					chat.setAvatar(obj.optString("avatar"));
					chat.setRelation_id(type);
					chats.add(chat);
					dbUtils.configAllowTransaction(true);
					// The delete is keyed on both id and relation_id, so a chat with the same id
					// stored under another relation is left untouched.
					dbUtils.delete(Chat.class, WhereBuilder.b("id", "=", chat.getId()).and("relation_id","=",chat.getRelation_id()));
					dbUtils.configAllowTransaction(false);
				}
				// 保存数据
				dbUtils.configAllowTransaction(true);
				dbUtils.saveAll(chats);
				dbUtils.configAllowTransaction(false);
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return chats;
	}

	/**
	 * 返回服务器删除的聊天的IDs,并更新数据库
	 */
	public int[] parseDeletedChatIds(String json, CourseDatabase dbManager) {
		// Each listed id is deleted through dbManager.deleteChat as soon as it is read. A JSON
		// failure partway through therefore leaves the earlier deletions applied and returns null,
		// or returns the array if the failure happens after allocation.
		dbUtils = dbManager.getDbUtils();
		String jsonStr = FileUtil.readFile(json);
		int str[] = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray deleteArr = jsonObj.getJSONArray("delete_chat");
				str = new int[deleteArr.length()];
				for (int i = 0; i < deleteArr.length(); i++) {
					str[i] = deleteArr.optInt(i);
					dbManager.deleteChat(str[i]);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * 更新相片的点赞数
	 */
	public void updatePhotoZanCounts(String json,CourseDatabase dbManager){
		// Two passes run: first all ids and counts are read into PhotoZanCount objects, then the
		// photo table's zan_count column is updated row by row. Photos that are not stored locally
		// are matched by no row and are silently skipped.
		dbUtils = dbManager.getDbUtils();
		String jsonstr = FileUtil.readFile(json);
		ArrayList<PhotoZanCount> counts = new ArrayList<>();
		try {
			JSONObject jsonObj = new JSONObject(jsonstr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray chatsArr = jsonObj.getJSONArray("photo");
				for (int i = 0; i < chatsArr.length(); i++) {
					JSONObject obj = chatsArr.getJSONObject(i);
					PhotoZanCount count = new PhotoZanCount();
					count.setId(obj.optInt("id"));
					count.setZan_count(obj.optInt("zan_count"));
					counts.add(count);
				}
				dbUtils.configAllowTransaction(true);
				// This is an explicit SQLiteDatabase transaction. If any execSQL throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back every update
				// in the batch, not just the failing one.
				dbUtils.getDatabase().beginTransaction();
				try {
					for (int i = 0; i < counts.size(); i++) {
						int id = counts.get(i).getId();
						String exeStr = "update photo set zan_count = '"
								+ counts.get(i).getZan_count() + "' where id = '" + id
								+ "'";
						dbUtils.getDatabase().execSQL(exeStr);
					}
					dbUtils.getDatabase().setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbUtils.getDatabase().endTransaction();
				}
				dbUtils.configAllowTransaction(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 解析相册列表
	 */
	public List<Photo> parsePhotos(String json, CourseDatabase dbManager, String type) {
		// Returns the saved list only on full success. It returns null when status is not 1 or
		// when any exception occurs, including a save failure after the deletes have already run.
		dbUtils = dbManager.getDbUtils();
		String jsonStr = FileUtil.readFile(json);
		ArrayList<Photo> photos = new ArrayList<Photo>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray photoArr = jsonObj.getJSONArray("photo");
				for (int i = 0; i < photoArr.length(); i++) {
					JSONObject obj = photoArr.getJSONObject(i);
					Photo photo = new Photo();
					photo.setId(obj.optInt("id"));
					photo.setTitle(obj.optString("title"));
					photo.setRealname(obj.optString("realname"));
					photo.setZan_count(obj.optInt("zan_count"));
					photo.setCreate_time(obj.optString("create_time"));
					photo.setZan(obj.optInt("zan"));
					photo.setUrl(obj.optString("url"));
					photo.setUser_id(obj.optInt("user_id"));
					photo.setRelation_id(type);
					photos.add(photo);
					dbUtils.configAllowTransaction(true);
					// Deleting by id plus relation_id before saveAll means that a photo fetched
					// again replaces its stored row, along with its zan flag and count.
					dbUtils.delete(Photo.class, WhereBuilder.b("id", "=", photo.getId()).and("relation_id","=",photo.getRelation_id()));
					dbUtils.configAllowTransaction(false);
				}
				// 保存数据
				dbUtils.configAllowTransaction(true);
				dbUtils.saveAll(photos);
				dbUtils.configAllowTransaction(false);
				return photos;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 解析推送通知后下载的通知列表。Only notices not stored yet are saved, so a stored notice keeps
	 * its read flag.
	 */
	public void saveNotices(String json, CourseDatabase dbManager) {
		// New notices are collected and saved in one batch after the loop. A JSON error partway
		// through the array discards the whole batch, because saveAll is never reached.
		dbUtils = dbManager.getDbUtils();
		String jsonStr = FileUtil.readFile(json);
		ArrayList<Notice> notices = new ArrayList<Notice>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray noticeArr = jsonObj.getJSONArray("notice");
				for (int i = 0; i < noticeArr.length(); i++) {
					JSONObject obj = noticeArr.getJSONObject(i);
					// The existence check looks only at the database, not at the batch being
					// built. An id that appears twice in one payload therefore passes both times
					// and is queued twice.
					if (dbUtils.findFirst(Selector.from(Notice.class).where("id", "=", obj.optInt("id"))) == null) {
						Notice notice = new Notice();
						notice.setId(obj.optInt("id"));
						notice.setUuid(obj.optString("uuid"));
						notice.setContent(obj.optString("content"));
						notice.setCreate_time(obj.optString("create_time"));
						notices.add(notice);
					}
				}
				// 保存数据
				dbUtils.configAllowTransaction(true);
				dbUtils.saveAll(notices);
				dbUtils.configAllowTransaction(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 返回服务器删除的相片的IDs 并更新数据库
	 */
	public int[] parseDeletedPhotoIds(String json, CourseDatabase dbManager) {
		// Each id is removed with dbManager.deletePhoto as it is read, and the array is returned
		// only after all ids are processed. Any exception returns null, even if some photos were
		// already deleted.
		dbUtils = dbManager.getDbUtils();
		String jsonStr = FileUtil.readFile(json);
		int str[] = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray deleteArr = jsonObj.getJSONArray("delete_photo");
				str = new int[deleteArr.length()];
				for (int i = 0; i < deleteArr.length(); i++) {
					str[i] = deleteArr.optInt(i);
					dbManager.deletePhoto(str[i]);
				}
				return str;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析资源列表
	 * 
	 * @param relation_id
	 *            资源的关联ID，在本地储存数据时，区分资源所属
	 */
	public void saveResources(String json, String relation_id, CourseDatabase dbManager) {
		// Replaces all stored resources that carry this relation_id with the list parsed from the
		// file. Rows belonging to other relation_ids are not affected.
		dbUtils = dbManager.getDbUtils();
		ArrayList<Resource> downList = new ArrayList<>();
		String jsonStr = FileUtil.readFile(json);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// getInt is used here, so a missing "status" throws and is logged, and nothing is
			// changed. Most other methods use optInt instead, which yields 0.
			int status = jsonObj.getInt("status");
			if (status == 1) {
				JSONArray resources = jsonObj.getJSONArray("resource");
				for (int i = 0; i < resources.length(); i++) {
					Resource resource = new Resource();
					JSONObject obj = (JSONObject) resources.get(i);
					resource.setId(obj.optString("id"));
					resource.setTitle(obj.optString("title"));
					resource.setUrl(obj.optString("url"));
					resource.setSize(obj.optString("size"));
					resource.setCreate_time(obj.optString("create_time"));
					resource.setBrowse_count(obj.optInt("browse_count"));
					resource.setDoc_type(obj.optInt("doc_type"));
					// The file name is the third "/"-separated piece of the url. For example,
					// "/upload/a.pdf" splits into "", "upload", "a.pdf", giving "a.pdf". A url
					// with fewer than three pieces throws, which ends the loop inside the
					// catch-all.
					resource.setFile_name(obj.optString("url").split("/")[2]);
					resource.setRelation_id(relation_id);
					downList.add(resource);

					// The delete and save run inside the loop over the growing list. After item i,
					// the table holds items 0..i for this relation_id, and after the last item it
					// holds exactly the parsed list. A failure midway leaves only the items up to
					// that point.
					dbUtils.configAllowTransaction(true);
					dbUtils.delete(Resource.class, WhereBuilder.b("relation_id", "=", relation_id));
					dbUtils.saveAll(downList);
					dbUtils.configAllowTransaction(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析群组列表
	 */
	public ArrayList<GroupList> parseGroups(String filename) {
		// Returns the groups mapped before any failure. A status other than 1, or an error on the
		// first entry, gives an empty list.
		ArrayList<GroupList> groupLists = new ArrayList<>();
		try {
			String jsonStr = FileUtil.readFile(filename);
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray groups = jsonObj.getJSONArray("group");
				for (int i = 0; i < groups.length(); i++) {
					JSONObject obj = (JSONObject) groups.get(i);
					GroupList groupList = new GroupList();
					// Strict getters are used, so one entry missing any of these six fields
					// throws. The catch-all then stops the loop, and later groups are dropped.
					groupList.setId(obj.getInt("id"));
					groupList.setUuid(obj.getString("uuid"));
					groupList.setStatus(obj.getInt("status"));
					groupList.setGroup_name(obj.getString("group_name"));
					groupList.setIntroduction(obj.getString("introduction"));
					groupList.setUser_count(obj.getInt("user_count"));
					groupLists.add(groupList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupLists;
	}
	
	/**
	 * 解析群成员列表
	 */
	public ArrayList<GroupUser> parseGroupUsers(String fileName){
		// Maps each member field with opt getters, so a missing field becomes 0 or an empty
		// string. Nothing is written to the database.
		ArrayList<GroupUser> groupUsers = new ArrayList<>();
		String jsonStr = FileUtil.readFile(fileName);
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A missing "status" throws a JSONException, and an empty list is returned.
			int status = jsonObj.getInt("status");
			if (status == 1) {
				JSONArray users = jsonObj.getJSONArray("users");
				for (int i = 0; i < users.length(); i++) {
					GroupUser user = new GroupUser();
					JSONObject obj = (JSONObject) users.get(i);
					user.setUser_id(obj.optInt("user_id"));
					user.setRealname(obj.optString("realname"));
					user.setIntroduction(obj.optString("introduction"));
					user.setAvatar(obj.optString("avatar"));
					user.setSex(obj.optString("sex"));
					user.setFolk(obj.optString("folk"));
					user.setEmail(obj.optString("email"));
					user.setMobile(obj.optString("mobile"));
					groupUsers.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupUsers;
	}

	/**
	 * 解析培训日历
	 */
	public List<TCourse> parseCourseSchedule(final String filePath) {
		// Builds one TCourse per day entry, each holding the Course1 items from its "detail"
		// array. It returns null when status is not 1. On a JSON error, such as a day without
		// "detail", it returns the days completed so far.
		final String jsonString = FileUtil.readFile(filePath);
		final List<TCourse> mTCourseList = new ArrayList<>();
		try {
			final JSONObject jsonObject = new JSONObject(jsonString);
			int status = jsonObject.optInt("status");
			if(1 != status){
				return null;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("course");
			JSONObject j_obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				j_obj = jsonArray.optJSONObject(i);
				final String course_date = j_obj.optString("course_date");
				final int sort = j_obj.optInt("sort");
				final TCourse mTCourse = new TCourse();
				mTCourse.setCourse_date(course_date);
				mTCourse.setSort(sort);
				final JSONArray detail = j_obj.getJSONArray("detail");
				final ArrayList<Course1> mCoursesList = new ArrayList<>();
				for (int j = 0; j < detail.length(); j++) {
					final JSONObject array = detail.optJSONObject(j);
					final Course1 mCourse = new Course1();
					// Each Course1 repeats its day's course_date and sort, so a single item
					// carries its date without needing its parent TCourse.
					mCourse.setCourse_date(course_date);
					mCourse.setSort(sort);
					mCourse.setStartTime(array.optString("course_start"));
					mCourse.setEndTime(array.optString("course_end"));
					mCourse.setCourse_name(array.optString("course_name"));
					mCourse.setLecturer(array.optString("lecturer"));
					mCourse.setIntroduction(array.optString("introduction"));
					mCourse.setLocation(array.optString("location"));
					mCoursesList.add(mCourse);
				}
				mTCourse.setmCoursesList(mCoursesList);
				mTCourseList.add(mTCourse);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return mTCourseList;
	}
	
	
	
	/**
	 * Reads every section element whose parent is a "menu" element and builds a two-level menu
	 * from it. Sections nested elsewhere are skipped. If the file cannot be read or parsed,
	 * queryXmlNodes returns null and the result is an empty list.
	 */
	public List<CourseMenu> parseCourseMenus(String path){
		NodeList nodeList = queryXmlNodes(path,"section");
		Node node = null;
		List<CourseMenu> list = new ArrayList<CourseMenu>();
		if (nodeList == null) {
			return list;
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			// XPath "//section" matches sections at any depth, so this parent-name check is what
			// limits the result to direct children of menu.
			if (!node.getParentNode().getNodeName().equals("menu")) {
				  continue;
			}
			// The title and position come from attributes by index 0 and 1, not by name. A section
			// with fewer than two attributes makes item(1) return null, and the getTextContent
			// call then throws out of the method.
			String title=node.getAttributes().item(0).getTextContent();

			String lesson=node.getAttributes().item(1).getTextContent();
			CourseMenu menu = new CourseMenu();
			menu.setTitle(title);
			menu.setPos(lesson);
			List<CourseMenuChild> menuChild =null;
			if (node.hasChildNodes()) {
				NodeList list_child = node.getChildNodes();
				if (list_child!=null && list_child.getLength()>0) {
					menuChild = new ArrayList<CourseMenuChild>();
					Node childNode = null;
					for (int j = 0; j < list_child.getLength(); j++) {
						childNode = list_child.item(j);
						// Text and whitespace nodes between child elements have no attributes and
						// are skipped here. Only attributed children become CourseMenuChild
						// entries, again reading attribute 0 as title and 1 as position.
						if (!childNode.hasAttributes()) {
							continue;
						}
						String menuTitle = childNode.getAttributes().item(0).getTextContent();
						String menuPos = childNode.getAttributes().item(1).getTextContent();
						CourseMenuChild child = new CourseMenuChild();
						child.setTitle(menuTitle);
						child.setPos(menuPos);
						menuChild.add(child);
					}
				}
			}
			menu.setMenu(menuChild);
			list.add(menu);
		}
		return list;
	}

	/**
	 * Collects the first attribute's text of each page element that sits directly under a document
	 * element, in document order. If the file cannot be read or parsed, it returns an empty list.
	 */
	public List<String> parseDocumentPages(String path){
		NodeList nodeList = queryXmlNodes(path,"page");
		Node node = null;
		List<String> list = new ArrayList<String>();
		if (nodeList == null) {
			return list;
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			// Pages nested anywhere other than directly under document are ignored, even though
			// the "//page" query finds them.
			if (!node.getParentNode().getNodeName().equals("document")) {
				  continue;
			}
			String title=node.getAttributes().item(0).getTextContent();
			String lesson=node.getAttributes().item(1).getTextContent();
			list.add(title);
		}
		return list;
	}
	
	/**
	 * Builds CourseNav entries from nav elements that are direct children of course. The name is
	 * always taken from attribute 0, while src and action fall back to an empty string when the
	 * element has fewer than two or three attributes.
	 */
	public List<CourseNav> parseCourseNavs(String path){
    	NodeList nodeList = queryXmlNodes(path,"nav");
		Node node = null;
		List<CourseNav> list = new ArrayList<CourseNav>();
		if (nodeList == null) {
			return list;
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			if (!node.getParentNode().getNodeName().equals("course")) {
				  continue;
			}
			NamedNodeMap attr = node.getAttributes();
			String name = node.getAttributes().item(0).getTextContent();
			String src ="";
			String action ="";
			// Because attribute count is checked here, a nav with only one attribute gets src = ""
			// and action = "". A nav with two attributes keeps action = "".
			if (attr.getLength()>=2) {
				src = node.getAttributes().item(1).getTextContent();
			}
			if (attr.getLength()>=3) {
				action = node.getAttributes().item(2).getTextContent();
			}
			CourseNav nav = new CourseNav();
			nav.setName(name);
			nav.setSrc(src);
			nav.setAction(action);
			List<CourseNavchild> navChild = null;
			// The child list is created whenever the nav has any child node, including whitespace
			// text. So a nav with only text inside gets an empty list rather than null, while a
			// nav with no children at all gets null.
			if (node.hasChildNodes()) {
				navChild = new ArrayList<CourseNavchild>();
				NodeList list_child = node.getChildNodes();
				if (list_child!=null && list_child.getLength()>0) {
					Node childNode = null;
					for (int j = 0; j < list_child.getLength(); j++) {
						childNode = list_child.item(j);
						if (!childNode.hasAttributes()) {
							continue;
						}
						CourseNavchild child =new CourseNavchild();
						String navTitle = childNode.getAttributes().item(0).getTextContent();
						String navPos = childNode.getAttributes().item(1).getTextContent();
						child.setTitle(navTitle);
						child.setSrc(navPos);
						navChild.add(child);
					}
				}
			}
			nav.setList(navChild);
			list.add(nav);
		}
		return list;
	}

	/**
	 * Parses the whole file and returns every element with the given name at any depth. It returns
	 * null on any failure, such as a missing file or malformed XML.
	 */
	private NodeList queryXmlNodes(String path,String nodeName) {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(path);
			InputSource inputSource =  new InputSource(fileInputStream); 
			// The nodes belong to the DOM that XPath builds while evaluating, so they stay usable
			// after the stream is closed in the finally block.
			NodeList nodeList = (NodeList) xpath.evaluate("//"+nodeName, inputSource, XPathConstants.NODESET);
			return nodeList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}	
		
	/**
	 * Rebuilds the Scorm rows for one course from an imsmanifest-style file. Each item directly
	 * under organization becomes a type 1 row, and its nested items become type 2 rows linked back
	 * to it through group_id. All earlier Scorm rows for the course are deleted before the new
	 * list is saved. If the file cannot be parsed, the method returns before touching the
	 * database.
	 */
	public void saveScormItems(Course course,String path,int pageCount) {
		NodeList nlElements = findXmlElements(path, "item");
		if (nlElements == null) {
			return;
		}
		List<Scorm> list = new ArrayList<>();
		Element eElement ;
		Node node;
		int courseId = course.getId();
		for (int i = 0; i < nlElements.getLength(); i++) {
			Scorm s = new Scorm();
			s.setCourse_id(courseId);
			eElement = (Element) nlElements.item(i);
			Node pNode = eElement.getParentNode();
			// getElementsByTagName returns items at every depth, so this check keeps only
			// top-level items in the outer loop. Nested items are handled by the inner child loop.
			if (!pNode.getNodeName().equals("organization")) {
				  continue;
			}
			//取出组id,标识
			String groupID = eElement.getAttribute("identifier");
			//取出组的资源ID，标识
			String ref = "";
			// getAttribute returns an empty string for an absent attribute. If identifierref is
			// absent or empty, ref falls back to the identifier: for example, courseId 7 with
			// identifier "G1" and no identifierref gives sco_id "7_G1" and course_sco_id "7_G1".
			if (eElement.getAttributes().getLength()>=2) {
				ref = eElement.getAttribute("identifierref");
			}
			if (TextUtils.isEmpty(ref)) {
				ref = groupID;
			}
			
			s.setSco_id(courseId+"_"+groupID);
			node = eElement.getElementsByTagName("title").item(0);
			// Assumes each top-level item has a title element with a text first child. Otherwise
			// item(0) or getFirstChild yields null and the method throws before saving.
			s.setSco_name(node.getFirstChild().getNodeValue());
			
			// The resource list is parsed from the same file on every outer iteration. When
			// several resources share the identifier, the last match wins, because the loop does
			// not break.
			List<Title_Href> resourceList = parseResourceHrefs(path);
			for (int j = 0; j < resourceList.size(); j++) {
				if (resourceList.get(j).getIdentifier().equals(ref)) {
					s.setSco_url(resourceList.get(j).getHref());
				}
			}
			s.setCourse_sco_id(courseId+"_"+ref);
			s.setType(1);
			list.add(s);
			// Each element child of the top-level item is examined with its own Scorm object. That
			// object is kept only if a nested item sets its sco_id, so title and metadata children
			// produce no extra rows.
			NodeList chileNodeList = eElement.getChildNodes();
			for (int j = 0; j < chileNodeList.getLength(); j++) {
				Node childItem = chileNodeList.item(j);
				Scorm sc = new Scorm();
				sc.setCourse_id(courseId);
				if (childItem.getNodeType()==Node.ELEMENT_NODE) {
					Element ele = (Element) childItem;
					
					NodeList l = ele.getChildNodes();
					for (int k = 0; k < l.getLength(); k++) {
						Node n = l.item(k);
						
						if (n.getNodeType()==Node.ELEMENT_NODE) {
							Element cell = (Element) n;
							Node nn = ele.getParentNode();
							Node nnn = cell.getParentNode();
							// This matches when cell's parent ele is an item and ele's parent's
							// first attribute equals this group's identifier. The matched row is
							// then filled as a type 2 entry whose group_id is the parent's
							// course_sco_id.
							if (nnn.getNodeName().equals("item") && 
								nn.getAttributes().item(0).getTextContent().equals(groupID)) {
								String id = ele.getAttribute("identifierref");
								sc.setSco_id(courseId+"_"+id);
								if (cell.getTagName().equals("title")) {
									Node title = n.getFirstChild();
									sc.setSco_name(title.getTextContent());
								}
								List<Title_Href> rList = parseResourceHrefs(path);
								for (int j2 = 0; j2 < rList.size(); j2++) {
									if (resourceList.get(j2).getIdentifier().equals(id)) {
										sc.setSco_url(rList.get(j2).getHref());
									}
								}
								sc.setCourse_sco_id(courseId+"_"+id);
								sc.setType(2);
								sc.setGroup_id(s.getCourse_sco_id());
							}

							NodeList daNodeList = cell.getChildNodes();
							for (int m = 0; m < daNodeList.getLength(); m++) {
								Node da = daNodeList.item(m);
								if (da.getNodeType()==Node.ELEMENT_NODE) {
									Element e = (Element) da;
									String day = e.getTextContent();
									// Newlines and spaces are removed before splitting, so
									// indented text such as " 0:45:00 " becomes "0:45:00". Blank
									// elements are skipped.
									day = day.replaceAll("\n", "").replaceAll(" ", "");
									if (!day.isEmpty()) {
										String day1[] = day.split(":");
										// The first field counts 60 times, the second once, and
										// the third is divided by 60 using integer division. For
										// example, "1:02:30" gives 60 + 2 + 30/60 = 60 + 2 + 0 =
										// 62. A value with fewer than three fields, or any
										// non-number, throws out of the method.
										int d = Integer.parseInt(day1[0])*60+
										Integer.parseInt(day1[1])+
										Integer.parseInt(day1[2])/60;
										// A duration found under a non-item child belongs to the
										// top-level row, while one under a nested item belongs to
										// that child row. A later match overwrites an earlier one.
										if (!nnn.getNodeName().equals("item")) {
											s.setDuration(d);
										}else{
											sc.setDuration(d);
										}
									}
								}
							}
						}
					}
				}	
				// Children that never matched a nested item leave sco_id null and are not saved.
				if (sc.getSco_id()!=null) {
					list.add(sc);
				}
			}
		}
		//删除以前的组
		try {
			// Delete and save run without an enabled transaction flag. If saveAll fails, the
			// course's old rows are already gone and the exception is only logged.
			dbUtils.delete(Scorm.class,WhereBuilder.b("course_id","=",courseId));
			dbUtils.saveAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps each resource element directly under resources to its identifier (attribute 0) and href
	 * (attribute 2), read by index. If findXmlElements returns null, the loop's getLength call
	 * throws.
	 */
	public List<Title_Href> parseResourceHrefs(String path){
		List<Title_Href> list = new ArrayList<Title_Href>();
		NodeList nlElements = findXmlElements(path,"resource");
		Node node = null;
		for (int i = 0; i < nlElements.getLength(); i++) {
			   node = nlElements.item(i);
			   Node parent =  node.getParentNode();
			   Title_Href href = new Title_Href();
			   if (!parent.getNodeName().equals("resources")) {
					  continue;
			   }
			   String identifier = node.getAttributes().item(0).getTextContent();

			   String hrefs = node.getAttributes().item(2).getTextContent();
			   href.setIdentifier(identifier);
			   href.setHref(hrefs);
				list.add(href);
		}
		return list;
	}
	/**
	 * Returns every descendant of the root element with the given tag, in document order; the root
	 * element itself is never included. It returns null on IO, parse or configuration failure, and
	 * the stream is closed in every case.
	 */
	public NodeList findXmlElements(String path,String tagName) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document doc = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(path);
			context.getResources().getAssets();
			db = dbf.newDocumentBuilder();
			doc = db.parse(inputStream);
			
			Element rootElement = doc.getDocumentElement();
			NodeList nlElements = rootElement.getElementsByTagName(tagName);
			
			return nlElements;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 保存用户课程数据，返回DownCourses
	 */
	public List<DownCourse> parseDownCourses(String json, CourseDatabase dbManager, String className) {
		// For each user_course entry, this builds a Course, a DownCourse, a User_Course of type 2
		// and a Class_Course carrying className. It deletes the stored Course, all Class_Course
		// rows for that class_id, and the User_Course with that user_course_id, then batch-saves
		// the three stored kinds. DownCourse objects are only returned, not saved here. Deletes go
		// through the dbManager argument, but saves go through the dbUtils field.
		String jsonStr = FileUtil.readFile(json);
		List<Course> courses = new ArrayList<Course>();
		List<DownCourse> dcourses = new ArrayList<DownCourse>();
		List<User_Course> ucourses = new ArrayList<User_Course>();
		List<Class_Course> ccourses = new ArrayList<Class_Course>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray user_courses = jsonObj.getJSONArray("user_course");
				for (int i = 0; i < user_courses.length(); i++) {
					Course course = new Course();
					DownCourse dcourse = new DownCourse();
					User_Course ucourse = new User_Course();
					Class_Course ccourse = new Class_Course();
					JSONObject obj = user_courses.getJSONObject(i);
					// 课程
					course.setId(obj.optInt("course_id")); // 课程ID
					dcourse.setId(obj.optInt("course_id")); // 课程ID
					course.setCourse_no(obj.optString("course_no"));
					dcourse.setCourse_no(obj.optString("course_no"));
					course.setCategory(obj.optString("category"));
					dcourse.setCategory(obj.optString("category"));
					course.setCourse_name(obj.optString("course_name"));
					dcourse.setCourse_name(obj.optString("course_name"));
					course.setCourse_introduction(obj.optString("course_introduction"));
					dcourse.setCourse_introduction(obj.optString("course_introduction"));
					course.setLogo1(obj.optString("logo1"));
					dcourse.setLogo1(obj.optString("logo1"));
					course.setLogo2(obj.optString("logo2"));
					dcourse.setLogo2(obj.optString("logo2"));
					course.setCourse_type(obj.optInt("course_type"));
					dcourse.setCourse_type(obj.optInt("course_type"));
					course.setCourseware_type(obj.optInt("courseware_type"));
					dcourse.setCourseware_type(obj.optInt("courseware_type"));
					course.setLecturer(obj.optString("lecturer"));
					dcourse.setLecturer(obj.optString("lecturer"));
					course.setLecturer_avatar(obj.optString("lecturer_avatar"));
					dcourse.setLecturer_avatar(obj.optString("lecturer_avatar"));
					course.setLecturer_introduction(obj.optString("lecturer_introduction"));
					dcourse.setLecturer_introduction(obj.optString("lecturer_introduction"));
					course.setElective_count(obj.optInt("elective_count"));
					dcourse.setElective_count(obj.optInt("elective_count"));
					course.setComment_score(obj.optDouble("comment_score"));
					dcourse.setComment_score(obj.optDouble("comment_score"));
					course.setComment_count(obj.optInt("comment_count"));
					dcourse.setComment_count(obj.optInt("comment_count"));
					course.setPeriod(obj.optInt("period"));
					dcourse.setPeriod(obj.optInt("period"));
					course.setCredit(obj.optDouble("credit"));
					dcourse.setCredit(obj.optDouble("credit"));
					course.setIs_test(obj.optInt("is_test"));
					dcourse.setIs_test(obj.optInt("is_test"));
					course.setCreate_time(obj.optString("create_time"));
					dcourse.setCreate_time(obj.optString("create_time"));
					course.setDeleted(obj.optInt("deleted"));
					dcourse.setDeleted(obj.optInt("deleted"));
					course.setSn(obj.optInt("sn"));
					dcourse.setSn(obj.optInt("sn"));
					course.setDefinition(obj.optInt("definition"));
					dcourse.setDefinition(obj.optInt("definition"));
					course.setCourse_url(obj.optString("course_url"));
					dcourse.setCourse_url(obj.optString("course_url"));
					course.setAssess_url(obj.optString("assess_url"));
					dcourse.setAssess_url(obj.optString("assess_url"));
					course.setStatus(obj.optInt("status"));
					dcourse.setStatus(obj.optInt("status"));
					course.setAssess_message(obj.optString("assess_message"));
					dcourse.setAssess_message(obj.optString("assess_message"));
					course.setAssess_status(obj.optInt("assess_status"));
					dcourse.setAssess_status(obj.optInt("assess_status"));
					// 用户课程
					dcourse.setUser_course_id(obj.optInt("id"));
					dcourse.setFlag(false);
					dcourse.setAssign_id(0);
					dcourse.setAssign_name("");
					dcourse.setClass_id(obj.optInt("class_id"));// 用户课程的所在培训班
					courses.add(course);
					dcourses.add(dcourse);
					
					// 保存用户课程对应的培训班
					ccourse.setClass_id(obj.optInt("class_id"));
					ccourse.setCourse_id(obj.optInt("course_id"));
					ccourse.setClass_name(className);
					ccourses.add(ccourse);
					// 用户课程
					ucourse.setCourse_id(obj.optInt("course_id"));  //课程ID
					ucourse.setStatus(obj.optInt("status"));
					ucourse.setComplete_year(obj.optString("complete_year"));
					ucourse.setElective_time(obj.optString("elective_time"));
					ucourse.setType(2);
					ucourse.setAssign_id(0);
					ucourse.setUser_course_id(obj.optInt("id"));
					ucourse.setClass_id(obj.optInt("class_id")); // 用户课程所在的培训班
					ucourse.setClass_name(className);
					// An empty or missing "progress" becomes 0; otherwise it is parsed as a float,
					// so "37.5" gives 37.5f. A non-numeric string throws a NumberFormatException,
					// which the JSONException handler does not catch.
					if (TextUtils.isEmpty(obj.optString("progress"))) {
						ucourse.setProgress(0);
					}else {
						ucourse.setProgress(Float.parseFloat(obj.optString("progress")));
					}
					ucourses.add(ucourse);
					// 保存课程
					try {
						// These deletes happen per entry before anything is saved. A save failure
						// afterwards therefore leaves the old rows removed.
						dbManager.deleteCourse(course.getId()); // 1.删除已存在的Course
						dbManager.getDbUtils().delete(Class_Course.class, WhereBuilder.b("class_id", "=", ccourse.getClass_id())); //2.删除已存在的Class_Course
						dbManager.getDbUtils().delete(User_Course.class, WhereBuilder.b("user_course_id", "=", ucourse.getUser_course_id())); //3.删除已存在的User_Course
					} catch (DbException e) {
						e.printStackTrace();
					}
				
				}
				// The transaction flag is switched on here and not switched off within this
				// method.
				try {
					dbUtils.configAllowTransaction(true);
					dbUtils.saveAll(courses);
					dbUtils.saveAll(ccourses);
					dbUtils.saveAll(ucourses);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dcourses;
	}
	
	/**
	 * 解析课程列表，返回课程List
	 */
	public List<Course> parseCourses(String json) {
		// Maps the "course" array into Course objects without touching the database. It returns an
		// empty list when status is not 1 or the JSON fails, and a partial list if an entry fails
		// midway.
		String jsonStr = FileUtil.readFile(json);
		ArrayList<Course> Courses = new ArrayList<Course>();
		List<Course> list = new ArrayList<Course>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("course");
				for (int i = 0; i < jsonArray.length(); i++) {
					Course course = new Course();
					JSONObject obj = jsonArray.getJSONObject(i);
					course.setId(obj.optInt("id"));
					course.setCourse_no(obj.optString("course_no"));
					course.setCategory(obj.optString("category"));
					course.setCourse_name(obj.optString("course_name"));
					course.setCourse_introduction(obj.optString("course_introduction"));
					course.setLogo1(obj.optString("logo1"));
					course.setLogo2(obj.optString("logo2"));
					course.setCourse_type(obj.optInt("course_type"));
					course.setCourseware_type(obj.optInt("courseware_type"));
					course.setLecturer(obj.optString("lecturer"));
					course.setLecturer_avatar(obj.optString("lecturer_avatar"));
					course.setLecturer_introduction(obj.optString("lecturer_introduction"));
					course.setElective_count(obj.optInt("elective_count"));
					course.setComment_score(obj.optDouble("comment_score"));
					course.setComment_count(obj.optInt("comment_count"));
					course.setPeriod(obj.optInt("period"));
					course.setCredit(obj.optDouble("credit"));
					course.setIs_test(obj.optInt("is_test"));
					course.setCreate_time(obj.optString("create_time"));
					course.setDeleted(obj.optInt("deleted"));
					course.setSn(obj.optInt("sn"));
					course.setDefinition(obj.optInt("definition"));
					course.setCourse_url(obj.optString("course_url"));
					course.setAssess_url(obj.optString("assess_url"));
					course.setStatus(obj.optInt("status"));
					course.setAssess_message(obj.optString("assess_message"));
					list.add(course);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 保存课程任务
	 */
	public List<Assign> parseAssigns(String json) {
		// Uses the constructor's dbManager and the current dbUtils field, since it takes no
		// database argument.
		String jsonStr = FileUtil.readFile(json);
		ArrayList<Assign> assigns = new ArrayList<Assign>();
		dbUtils.configAllowTransaction(true);
		// All stored assigns are cleared before the file is even parsed. A status other than 1, or
		// a JSON error, therefore leaves the table empty or holding only the assigns saved before
		// the failure.
		dbManager.clearAssigns();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("course");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					Assign assign = new Assign();
					assign.setAssign_id(obj.optInt("assign_id"));
					assign.setAssign_name(obj.optString("assign_name"));
					assign.setCourse_id(obj.optInt("id")); // 任务课程ID
					assigns.add(assign);
					try {
						// Each assign is saved on its own. A failed save is logged, but the assign
						// still stays in the returned list.
						dbUtils.save(assign);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return assigns;
	}
	/**
	 * 保存自学和任务的用户课程数据
	 */
	public void saveUserCourses(String json, CourseDatabase dbManager) {
		// Unlike the other JSON methods, json here is the response text itself, not a file path,
		// so it is parsed directly without FileUtil.readFile.
		String jsonStr = json;
		List<Course> courses = new ArrayList<Course>();
		List<User_Course> ucourses = new ArrayList<User_Course>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray userCourses = jsonObj.getJSONArray("user_course");
				for (int i = 0; i < userCourses.length(); i++) {
					Course course = new Course();
					User_Course ucourse = new User_Course();
					JSONObject obj = userCourses.getJSONObject(i);
					course.setId(obj.optInt("course_id"));
					course.setCourse_no(obj.optString("course_no"));
					course.setCategory(obj.optString("category"));
					course.setCourse_name(obj.optString("course_name"));
					course.setCourse_introduction(obj.optString("course_introduction"));
					course.setLogo1(obj.optString("logo1"));
					course.setLogo2(obj.optString("logo2"));
					course.setCourse_type(obj.optInt("course_type"));
					course.setCourseware_type(obj.optInt("courseware_type"));
					course.setLecturer(obj.optString("lecturer"));
					course.setLecturer_avatar(obj.optString("lecturer_avatar"));
					course.setLecturer_introduction(obj.optString("lecturer_introduction"));
					course.setElective_count(obj.optInt("elective_count"));
					course.setComment_score(obj.optDouble("comment_score"));
					course.setComment_count(obj.optInt("comment_count"));
					course.setPeriod(obj.optInt("period"));
					course.setCredit(obj.optDouble("credit"));
					course.setIs_test(obj.optInt("is_test"));
					course.setCreate_time(obj.optString("create_time"));
					course.setDeleted(obj.optInt("deleted"));
					course.setSn(obj.optInt("sn"));
					course.setDefinition(obj.optInt("definition"));
					course.setCourse_url(obj.optString("course_url"));
					course.setAssess_url(obj.optString("assess_url"));
					course.setStatus(obj.optInt("status"));
					course.setAssess_message(obj.optString("assess_message"));
					courses.add(course);
					
					ucourse.setCourse_id(obj.optInt("course_id"));
					ucourse.setStatus(obj.optInt("status"));
					ucourse.setComplete_year(obj.optString("complete_year"));
					ucourse.setElective_time(obj.optString("elective_time"));
					ucourse.setAssign_id(obj.optInt("assign_id"));
					ucourse.setUser_course_id(obj.optInt("id"));
					ucourse.setClass_id(obj.optInt("class_id"));
					ucourse.setAssign_name(obj.optString("assign_name"));
					ucourse.setClass_name(obj.optString("class_name"));
					if (TextUtils.isEmpty(obj.optString("progress"))) {
						ucourse.setProgress(0);
					}else {
						ucourse.setProgress(Float.parseFloat(obj.optString("progress")));
					}
					// 是否是任务课程：根据用户课程的任务ID(assign_id) 或者 根据用户课程的类班ID(class_id)
					int class_id = obj.optInt("class_id");
					int assign_id = obj.optInt("assign_id");
					if (assign_id != 0) {
						ucourse.setType(0);
					}else if (class_id != 0) {
						ucourse.setType(2);
					}else {
						ucourse.setType(1);
					}
					ucourses.add(ucourse);
				}
				try {
					dbUtils.configAllowTransaction(true);
					// Each course is replaced by deleting it through dbManager and then saving it
					// through the dbUtils field. A failure stops the loop, and the user-course
					// step is skipped.
					for (int i = 0; i < courses.size(); i++) {
						dbManager.deleteCourse(courses.get(i).getId());
						dbUtils.save(courses.get(i));
					}
					// The whole User_Course table is cleared and refilled with this payload's
					// rows. Class-based user courses saved earlier by parseDownCourses are removed
					// too, unless they are present in this payload.
					dbManager.clearUserCourses();
					dbUtils.saveAll(ucourses);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
