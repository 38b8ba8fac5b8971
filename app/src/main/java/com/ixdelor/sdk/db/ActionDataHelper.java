/*
 * Seeds and updates the action table of a SQLite database with fixed rows, each pairing an action
 * name with a device type, a cmd and/or data value, an orders value and an icon name.
 * insertActions picks one versioned method from the ver it receives, and each vN method sends
 * literal insert or update statements through execSQL in a fixed sequence. v10 is the only method
 * that updates; it rewrites rows that v1 inserted, so it matters only where those rows already
 * exist. No method reads the database or returns a value, and none opens, closes or wraps db in a
 * transaction.
 */
package com.ixdelor.sdk.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds only static methods and no fields, so calls share no state beyond the db passed in.
 */
public class ActionDataHelper {

	/**
	 * Runs the step for exactly one version: the switch jumps to the case equal to ver, and
	 * because every later case tests a larger number, each fall-through check fails. For ver 8, v8
	 * runs, then 8 >= 10, 8 >= 13, 8 >= 14 and 8 >= 17 are all false. A ver with no label, such as
	 * 2 or 11, matches no case and writes nothing. Applying every step therefore takes one call
	 * per version number.
	 */
	public static void insertActions(SQLiteDatabase db, int ver) {
		// Prints to standard output, which Android routes to logcat; nothing else here records
		// which step ran.
		System.out.println("   ver:" + ver);
		// Cases fall through; each step still checks ver against its own version
		switch (ver) {
		case 1:
			// Only a jump to case 1 reaches this test, with ver equal to 1, so it always passes;
			// each case's own test behaves the same way.
			if (ver >= 1) {
				v1(db);
			}
		case 4:
			if (ver >= 4) {
				v4(db);
			}
		case 8:
			if (ver >= 8) {
				v8(db);
			}
		case 10:
			if (ver >= 10) {
				v10(db);
			}
		case 13:
			if (ver >= 13) {
				v13(db);
			}
		case 14:
			if (ver >= 14) {
				v14(db);
			}
		case 17:
			if (ver >= 17) {
				v17(db);
			}
		}
	}
	
	/**
	 * Adds open and close (ids 85, 86) for deviceType 21, setting data to '0' like v1's
	 * cmd-and-data rows for device types 24 to 31. Close here uses cmd '20' rather than '2'.
	 */
	public static void v17(SQLiteDatabase db) {
		String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (85,'open',21,'4',85,'zq_scene_control_open','0')";
		String sqaction2 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (86,'close',21,'20',86,'zq_scene_control_close','0')";
		db.execSQL(sqaction1);
		db.execSQL(sqaction2);
	}
	public static void v14(SQLiteDatabase db) {
		// Adds play and pause (ids 83, 84) for deviceType 63616 with cmd '1' and '2'; data is
		// omitted, so it takes the column's default.
		String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon) values (83,'play',63616,'1',83,'')";
		String sqaction2 = "insert into action (id,name,deviceType,cmd,orders,icon) values (84,'pause',63616,'2',84,'')";
		db.execSQL(sqaction1);
		db.execSQL(sqaction2);
	}

	/**
	 * v8, v13, v14 and v17 each set orders equal to id (79 to 86); v4 instead gives id 78 orders
	 * 44.
	 */
	public static void v13(SQLiteDatabase db) {
		String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon) values (81,'open',70,'1',81,'zq_scene_control_open')";
		String sqaction2 = "insert into action (id,name,deviceType,cmd,orders,icon) values (82,'close',70,'2',82,'zq_scene_control_close')";
		db.execSQL(sqaction1);
		db.execSQL(sqaction2);
	}

	/**
	 * Rewrites ten rows inserted by v1 with the same name, deviceType, data and orders v1 gave
	 * them, so the net change is the icon: ids 16, 18, 20, 23 and 61, stored with
	 * 'zq_scene_control_close', become 'zq_scene_control_open'. An UPDATE matching no id changes
	 * nothing and raises no error, so without the v1 rows this step has no effect.
	 */
	public static void v10(SQLiteDatabase db) {
		 String sqaction6 = "update action set name='power',deviceType=62752,data='100',orders=15,icon='zq_scene_control_open' where id=15";
		 db.execSQL(sqaction6);
		 String sqaction7 = "update action set name='power',deviceType=62752,data='100',orders=16,icon='zq_scene_control_open' where id=16";
		 db.execSQL(sqaction7);
		 String sqaction8 = "update action set name='power',deviceType=62496,data='100',orders=17,icon='zq_scene_control_open' where id=17";
		 db.execSQL(sqaction8);
		 String sqaction9 = "update action set name='power',deviceType=62496,data='100',orders=18,icon='zq_scene_control_open' where id=18";
		 db.execSQL(sqaction9);
		 String sqaction10 = "update action set name='power',deviceType=62240,data='100',orders=20,icon='zq_scene_control_open' where id=19";
		 db.execSQL(sqaction10);
		 String sqaction11 = "update action set name='power',deviceType=62240,data='100',orders=21,icon='zq_scene_control_open' where id=20";
		 db.execSQL(sqaction11);
		 // Ids 21 and 24, the 'mute' rows, are skipped and keep the values v1 wrote.
		 String sqaction12 = "update action set name='power',deviceType=61728,data='100',orders=23,icon='zq_scene_control_open' where id=22";
		 db.execSQL(sqaction12);
		 String sqaction13 = "update action set name='power',deviceType=61728,data='100',orders=24,icon='zq_scene_control_open' where id=23";
		 db.execSQL(sqaction13);
		 String sqaction19 = "update action set name='power',deviceType=64032,data='100',orders=63,icon='zq_scene_control_open' where id=60";
		 db.execSQL(sqaction19);
		 String sqaction20 = "update action set name='power',deviceType=64032,data='100',orders=64,icon='zq_scene_control_open' where id=61";
		 db.execSQL(sqaction20);
	}

	/**
	 * Adds open and close (ids 79, 80) for deviceType 67 with cmd '1' and '2' and no data.
	 */
	public static void v8(SQLiteDatabase db) {
		String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon) values (79,'open',67,'1',79,'zq_scene_control_open')";
		String sqaction2 = "insert into action (id,name,deviceType,cmd,orders,icon) values (80,'close',67,'2',80,'zq_scene_control_close')";
		db.execSQL(sqaction1);
		db.execSQL(sqaction2);
	}
	/**
	 * A single 'open' row for deviceType 112 with no matching close row.
	 */
	public static void v4(SQLiteDatabase db) {
		String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon) values (78,'open',112,'1',44,'zq_scene_control_open')";
		db.execSQL(sqaction1);
	}

	/**
	 * Builds 55 insert statements and executes each exactly once. Ids run 1 to 3, 11 to 30, 33,
	 * 34, 39, 40 and 50 to 77; the gaps stay empty because the later steps start at 78.
	 */
	public static void v1(SQLiteDatabase db) {
		// Variable suffixes stop tracking ids from sqaction20 on (sqaction20 writes id 19,
		// sqaction28 writes id 25), so go by the id inside each statement.
		String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon) values (1,'open',16,1,1,'zq_scene_control_open')";
		String sqaction2 = "insert into action (id,name,deviceType,cmd,orders,icon) values (2,'close',16,2,2,'zq_scene_control_close')";
		String sqaction3 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (3,'color1',16,3,3,'zq_light_currentcolor-mask','00-00-00-00-00-00-ff-ff')";

		String sqaction11 = "insert into action (id,name,deviceType,cmd,orders,icon) values (11,'open',64,1,11,'zq_scene_control_open')";
		String sqaction12 = "insert into action (id,name,deviceType,cmd,orders,icon) values (12,'close',64,2,12,'zq_scene_control_close')";

		String sqaction13 = "insert into action (id,name,deviceType,cmd,orders,icon) values (13,'open',65,1,13,'zq_scene_control_open')";
		String sqaction14 = "insert into action (id,name,deviceType,cmd,orders,icon) values (14,'close',65,2,14,'zq_scene_control_close')";

		// Ids 15 to 26 carry no cmd; each action is given by data alone ('100', '101' or '22').
		String sqaction15 = "insert into action (id,name,deviceType,data,orders,icon) values (15,'power',62752,'100',15,'zq_scene_control_open')";
		String sqaction16 = "insert into action (id,name,deviceType,data,orders,icon) values (16,'power',62752,'100',16,'zq_scene_control_close')";

		String sqaction17 = "insert into action (id,name,deviceType,data,orders,icon) values (17,'power',62496,'100',17,'zq_scene_control_open')";
		String sqaction18 = "insert into action (id,name,deviceType,data,orders,icon) values (18,'power',62496,'100',18,'zq_scene_control_close')";

		String sqaction20 = "insert into action (id,name,deviceType,data,orders,icon) values (19,'power',62240,'100',20,'zq_scene_control_open')";
		String sqaction21 = "insert into action (id,name,deviceType,data,orders,icon) values (20,'power',62240,'100',21,'zq_scene_control_close')";
		// orders skips values here (18 to 20, then 25 to 28), so it is not a dense sequence.
		String sqaction22 = "insert into action (id,name,deviceType,data,orders,icon) values (21,'mute',62240,'101',22,'zq_scene_control_btn2')";

		String sqaction23 = "insert into action (id,name,deviceType,data,orders,icon) values (22,'power',61728,'100',23,'zq_scene_control_open')";
		String sqaction24 = "insert into action (id,name,deviceType,data,orders,icon) values (23,'power',61728,'100',24,'zq_scene_control_close')";
		String sqaction25 = "insert into action (id,name,deviceType,data,orders,icon) values (24,'mute',61728,'101',25,'zq_scene_control_btn2')";

		String sqaction28 = "insert into action (id,name,deviceType,data,orders,icon) values (25,'close',61984,'22',28,'zq_scene_control_close')";
		String sqaction29 = "insert into action (id,name,deviceType,data,orders,icon) values (26,'custom',61984,'100',29,'zq_scene_control_blank')";

		String sqaction30 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (27,'open',29,'1',30,'zq_scene_control_open','0')";
		String sqaction31 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (28,'close',29,'2',31,'zq_scene_control_close','0')";

		String sqaction32 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (29,'open',30,'1',32,'zq_scene_control_open','0')";
		String sqaction33 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (30,'close',30,'2',33,'zq_scene_control_close','0')";

		String sqaction36 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (33,'open',31,'1',36,'zq_scene_control_open','0')";
		String sqaction37 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (34,'close',31,'2',37,'zq_scene_control_close','0')";

		String sqaction42 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (39,'open',28,'1',42,'zq_scene_control_open','0')";
		String sqaction43 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (40,'close',28,'2',43,'zq_scene_control_close','0')";

		// cmd is a bare number in some statements and a quoted string in others; what SQLite
		// stores for each depends on the column's declared type.
		String sqaction53 = "insert into action (id,name,deviceType,cmd,orders,icon) values (50,'open',61986,1,53,'zq_scene_control_open')";
		String sqaction54 = "insert into action (id,name,deviceType,cmd,orders,icon) values (51,'close',61986,2,54,'zq_scene_control_close')";

		// Unlike their neighbours, ids 52 and 53 also set data, '38' for open and '34' for close.
		String sqaction55 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (52,'open',61985,1,55,'zq_scene_control_open','38')";
		String sqaction56 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (53,'close',61985,2,56,'zq_scene_control_close','34')";


		String sqaction58 = "insert into action(id,name,deviceType,cmd,orders,icon) values (54,'open',66,1,57,'zq_scene_control_open')";
		String sqaction59 = "insert into action(id,name,deviceType,cmd,orders,icon) values (55,'close',66,2,58,'zq_scene_control_close')";

		String sqaction60 = "insert into action(id,name,deviceType,cmd,orders,icon) values (56,'set_up_defence',62322,1,59,'zq_scene_control_open')";
		String sqaction61 = "insert into action(id,name,deviceType,cmd,orders,icon) values (57,'remove_defence',62322,2,60,'zq_scene_control_close')";

		String sqaction62 = "insert into action (id,name,deviceType,data,orders,icon) values (58,'open',63776,'100',61,'zq_scene_control_open')";
		String sqaction63 = "insert into action (id,name,deviceType,data,orders,icon) values (59,'close',63776,'100',62,'zq_scene_control_close')";

		String sqaction64 = "insert into action (id,name,deviceType,data,orders,icon) values (60,'power',64032,'100',63,'zq_scene_control_open')";
		String sqaction65 = "insert into action (id,name,deviceType,data,orders,icon) values (61,'power',64032,'100',64,'zq_scene_control_close')";

		String sqaction66 = "insert into action (id,name,deviceType,cmd,orders,icon) values (62,'open',69,1,65,'zq_scene_control_open')";
		String sqaction67 = "insert into action (id,name,deviceType,cmd,orders,icon) values (63,'close',69,2,66,'zq_scene_control_close')";

		// Rows with deviceType 0 (ids 64 to 67, 76 and 77) are told apart only by name, cmd and
		// data: '16' here, '32' for 76 and 77.
		String sqaction68 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (64,'open_master',0,1,67,'zq_scene_control_open','16')";
		String sqaction69 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (65,'close_master',0,2,68,'zq_scene_control_close','16')";
		String sqaction70 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (66,'open_branch',0,35,69,'zq_scene_control_open','16')";
		String sqaction71 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (67,'close_branch',0,36,70,'zq_scene_control_close','16')";
		
		// Ids 68 to 75 reuse the orders values of ids 27 to 40 (30, 31, 32, 33, 36, 37, 42, 43)
		// for device types 24 to 27, so orders repeats across rows; v4's id 78 also reuses 44 from
		// id 76.
		String sqaction301 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (68,'open',24,'1',30,'zq_scene_control_open','0')";
		String sqaction311 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (69,'close',24,'2',31,'zq_scene_control_close','0')";
		
		String sqaction321 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (70,'open',25,'1',32,'zq_scene_control_open','0')";
		String sqaction331 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (71,'close',25,'2',33,'zq_scene_control_close','0')";
		
		String sqaction361 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (72,'open',26,'1',36,'zq_scene_control_open','0')";
		String sqaction371 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (73,'close',26,'2',37,'zq_scene_control_close','0')";
		
		String sqaction421 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (74,'open',27,'1',42,'zq_scene_control_open','0')";
		String sqaction431 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (75,'close',27,'2',43,'zq_scene_control_close','0')";
		
		String sqaction76 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (76,'open',0,'1',44,'zq_scene_control_open','32')";
		String sqaction77 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (77,'close',0,'2',45,'zq_scene_control_close','32')";
		
		
		
		// Execution order differs from declaration: ids 76 and 77 first, then 27 to 40, 68 to 75,
		// 50 to 67, and finally 1 to 26.
		db.execSQL(sqaction76);
		db.execSQL(sqaction77);
		
		db.execSQL(sqaction30);
		db.execSQL(sqaction31);
		
		db.execSQL(sqaction32);
		db.execSQL(sqaction33);
		
		
		db.execSQL(sqaction36);
		db.execSQL(sqaction37);
		
		db.execSQL(sqaction42);
		db.execSQL(sqaction43);
		
		db.execSQL(sqaction301);
		db.execSQL(sqaction311);
		
		db.execSQL(sqaction321);
		db.execSQL(sqaction331);
		
		db.execSQL(sqaction361);
		db.execSQL(sqaction371);
		
		db.execSQL(sqaction421);
		db.execSQL(sqaction431);
		
		db.execSQL(sqaction53);
		db.execSQL(sqaction54);
		db.execSQL(sqaction55);
		db.execSQL(sqaction56);
		
		db.execSQL(sqaction58);
		db.execSQL(sqaction59);
		
		db.execSQL(sqaction60);
		db.execSQL(sqaction61);
		db.execSQL(sqaction62);
		db.execSQL(sqaction63);
		db.execSQL(sqaction64);
		db.execSQL(sqaction65);
		db.execSQL(sqaction66);
		db.execSQL(sqaction67);
		
		db.execSQL(sqaction68);
		db.execSQL(sqaction69);
		
		db.execSQL(sqaction70);
		db.execSQL(sqaction71);
		
		// Since every id is given explicitly, this order changes only the sequence of writes, not
		// the ids stored.
		db.execSQL(sqaction1);
		db.execSQL(sqaction2);
		db.execSQL(sqaction3);

		db.execSQL(sqaction11);
		db.execSQL(sqaction12);

		db.execSQL(sqaction13);
		db.execSQL(sqaction14);

		db.execSQL(sqaction15);
		db.execSQL(sqaction16);

		db.execSQL(sqaction17);
		db.execSQL(sqaction18);

		db.execSQL(sqaction20);
		db.execSQL(sqaction21);
		db.execSQL(sqaction22);

		db.execSQL(sqaction23);
		db.execSQL(sqaction24);
		db.execSQL(sqaction25);

		db.execSQL(sqaction28);
		db.execSQL(sqaction29);

	}

}
