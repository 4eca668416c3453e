package pk.org.fentaro.autoattendance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Single helper for the course table and for the per-course student and detail tables, whose names
 * come in at run time.
 */
public class CentralDatabase extends SQLiteOpenHelper {

    // database data members
    // database name
    public static final String DATABASE_NAME = "AutoAttendanceCentralDatabase";
    // database version
    public static final int DATABASE_VERSION = 1;
    // instance to initialize and access database only once
    public static CentralDatabase instance = null;
    /**
     * Overwritten by every getInstance call with that caller's application context, used for the
     * toasts, so no finished screen is kept alive.
     */
    public static Context context;
    // use it to make table name dynamic
    String tableNameDetail;


    // private constructor, instances come from getInstance
    private CentralDatabase(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // method used to initialize instance variable
    public static CentralDatabase getInstance(Context context) {
        // The context is replaced on every call, but the helper is built only on the first call,
        // with that first context.
        CentralDatabase.context = context.getApplicationContext();
        if (instance == null) {
            instance = new CentralDatabase(CentralDatabase.context);
        }
        return instance;
    }

    // method to create Table 1
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CentralDatabaseModel.CREATE_COURSE_TABLE);
    }

    // method used when database has upgrades
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The course table is dropped and recreated, which loses every course row; the dynamic
        // student tables are not touched.
        if (oldVersion != newVersion) {
            db.execSQL(CentralDatabaseModel.DROP_COURSE_TABLE);
            db.execSQL(CentralDatabaseModel.CREATE_COURSE_TABLE);
        }
    }

    /**
     * CRUD methods for Course Enrollment table
     * CREATE
     * READ
     * UPDATE
     * DELETE
     */

    // method add course enrollment : insert new row into Course Enrollment table
    public long insertCourse(CourseModel courseModel) {
        // Holds the new row id, or -1 when the insert fails or throws.
        long isAddInTable;

        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // create content value that hold data in (Key Value) pairs
        ContentValues contentValues = new ContentValues();
        // put data into table with column name
        contentValues.put(CentralDatabaseModel.COLUMN_DYNAMIC_STUDENT_TABLE_TITLE, courseModel.getDynamicStudentTableTitle());
        contentValues.put(CentralDatabaseModel.COLUMN_COURSE_TITLE, courseModel.getCourseTitle());
        contentValues.put(CentralDatabaseModel.COLUMN_COURSE_ATTENDANCE_COUNTER, courseModel.getCourseAttendanceCounter());

        // try to make a row in Course Enrollment table
        try {
            // Naming a nullColumnHack column lets SQLite insert a row even when contentValues is
            // empty.
            isAddInTable = sqLiteDatabase.insert(CentralDatabaseModel.COURSE_TABLE_NAME,
                    CentralDatabaseModel.COLUMN_DYNAMIC_STUDENT_TABLE_TITLE, contentValues);
        } catch (Exception exception) {
            isAddInTable = -1;
        }
        return isAddInTable;
    }

    // method edit course enrollment : update row with new data in Course Enrollment table
    public long updateCourse(CourseModel courseModel) {
        // Holds the number of rows updated: 0 when no row has that table title, -1 on an
        // exception.
        long isAddInTable;

        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // create content value that hold data in (Key Value) pairs
        ContentValues contentValues = new ContentValues();
        // put data into table with column name
        contentValues.put(CentralDatabaseModel.COLUMN_DYNAMIC_STUDENT_TABLE_TITLE, courseModel.getDynamicStudentTableTitle());
        contentValues.put(CentralDatabaseModel.COLUMN_COURSE_TITLE, courseModel.getCourseTitle());
        contentValues.put(CentralDatabaseModel.COLUMN_COURSE_ATTENDANCE_COUNTER, courseModel.getCourseAttendanceCounter());

        try {

            // update a row in Course Enrollment table
            isAddInTable = sqLiteDatabase.update(CentralDatabaseModel.COURSE_TABLE_NAME, contentValues,
                    "".concat(CentralDatabaseModel.COLUMN_DYNAMIC_STUDENT_TABLE_TITLE).concat("= ?")
                    , new String[]{courseModel.getDynamicStudentTableTitle()});
        } catch (Exception exception) {
            isAddInTable = -1;
        }
        return isAddInTable;
    }

    // method remove course enrollment : delete row from Course Enrollment table
    public long deleteCourse(CourseModel courseModel) {
        // Holds the number of rows deleted: 0 when no row has that title, -1 on an exception.
        long isEditInTable;

        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        try {
            // delete row from Course Enrollment table
            isEditInTable = sqLiteDatabase.delete(CentralDatabaseModel.COURSE_TABLE_NAME,
                    "".concat(CentralDatabaseModel.COLUMN_DYNAMIC_STUDENT_TABLE_TITLE).concat("= ?")
                    , new String[]{courseModel.getDynamicStudentTableTitle()});
        } catch (Exception exception) {
            isEditInTable = -1;
        }
        return isEditInTable;
    }

    // method fetch data from Course Enrollment table : parse query
    public List<CourseModel> fetchCourse() {
        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        List<CourseModel> courseModelList;

        // cursor over the query results
        Cursor cursor = null;

        try {
            // to get all row from database
            cursor = sqLiteDatabase.rawQuery(CentralDatabaseModel.SELECT_COURSE_TABLE, null);
            // create a list to display data
            courseModelList = new ArrayList<>(cursor.getCount());
            // check if that is first row in table
            if (cursor.moveToFirst()) {

                do {
                    CourseModel courseModel = new CourseModel();
                    // retrieve DYNAMIC STUDENT DATA TABLE TITLE
                    courseModel.setDynamicStudentTableTitle(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_DYNAMIC_STUDENT_TABLE_TITLE))
                    );
                    // retrieve COURSE TITLE
                    courseModel.setCourseTitle(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_COURSE_TITLE))
                    );
                    // retrieve COURSE TOTAL ATTENDANCE COUNTER
                    courseModel.setCourseAttendanceCounter(cursor.getInt(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_COURSE_ATTENDANCE_COUNTER))
                    );
                    // add data in model list
                    courseModelList.add(courseModel);

                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            // A cursor opened before the exception is released too.
            if (cursor != null) cursor.close();
            return null;
        }

        // release the cursor
        cursor.close();
        return courseModelList;
    }

    /**
     * CRUD methods for Dynamic student table
     * CREATE
     * READ
     * UPDATE
     * DELETE
     * DROP
     */

    // helper method used in Auto attendance activity to create dynamic student data table
    public boolean createStudentTable(String newTableName) {
        try {
            // writable database handle to execute sql statement
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            // format create table String
            String createTable = String.format(
                    "CREATE TABLE IF NOT EXISTS %s ( %s TEXT PRIMARY KEY, %s TEXT, %s INTEGER)",
                    newTableName,
                    CentralDatabaseModel.COLUMN_STUDENT_ID,
                    CentralDatabaseModel.COLUMN_STUDENT_NAME,
                    CentralDatabaseModel.COLUMN_STUDENT_ATTENDANCE_COUNTER
            );
            // execute sql statement
            sqLiteDatabase.execSQL(createTable);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    // method add student enrollment : insert new row into dynamic student data table
    public long insertStudent(StudentEnrollmentModel studentEnrollmentModel, String viewTableName) {
        long isAddInTable;
        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // create content value that hold data in (Key Value) pairs
        ContentValues contentValues = new ContentValues();
        // put data into table with column name
        contentValues.put(CentralDatabaseModel.COLUMN_STUDENT_ID, studentEnrollmentModel.getStudentId());
        contentValues.put(CentralDatabaseModel.COLUMN_STUDENT_NAME, studentEnrollmentModel.getStudentName());
        contentValues.put(CentralDatabaseModel.COLUMN_STUDENT_ATTENDANCE_COUNTER,
                studentEnrollmentModel.getStudentAttendanceCounter());

        // try to make a row in Student Enrollment table
        try {
            isAddInTable = sqLiteDatabase.insert(viewTableName, CentralDatabaseModel.COLUMN_STUDENT_ID, contentValues);
        } catch (Exception exception) {
            isAddInTable = -1;
        }
        return isAddInTable;
    }

    // method edit student enrollment : update row with new data in dynamic student data table
    public long updateStudent(StudentEnrollmentModel studentEnrollmentModel, String viewTableName) {
        long isAddInTable;

        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // create content value that hold data in (Key Value) pairs
        ContentValues contentValues = new ContentValues();
        // put data into table with column name
        contentValues.put(CentralDatabaseModel.COLUMN_STUDENT_ID, studentEnrollmentModel.getStudentId());
        contentValues.put(CentralDatabaseModel.COLUMN_STUDENT_NAME, studentEnrollmentModel.getStudentName());
        contentValues.put(CentralDatabaseModel.COLUMN_STUDENT_ATTENDANCE_COUNTER,
                studentEnrollmentModel.getStudentAttendanceCounter());

        try {
            // update a row in dynamic student data table
            isAddInTable = sqLiteDatabase.update(viewTableName, contentValues,
                    "".concat(CentralDatabaseModel.COLUMN_STUDENT_ID).concat("= ?")
                    , new String[]{studentEnrollmentModel.getStudentId()});
        } catch (Exception exception) {
            isAddInTable = -1;
        }
        return isAddInTable;
    }

    // method remove student enrollment : delete row from dynamic student data table
    public long deleteStudent(StudentEnrollmentModel studentEnrollmentModel, String viewTableName) {
        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        long isEditInTable;
        try {
            // delete row from dynamic student data table
            isEditInTable = sqLiteDatabase.delete(viewTableName,
                    "".concat(CentralDatabaseModel.COLUMN_STUDENT_ID).concat("= ?")
                    , new String[]{studentEnrollmentModel.getStudentId()});
        } catch (Exception exception) {
            isEditInTable = -1;
        }
        return isEditInTable;
    }

    // method fetch data from student table : parse query
    public List<StudentEnrollmentModel> fetchStudent(String viewTableName) {
        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        List<StudentEnrollmentModel> studentEnrollmentModelList;
        // cursor over the query results
        Cursor cursor = null;
        try {
            // to get all row from database
            cursor = sqLiteDatabase.rawQuery(CentralDatabaseModel.SELECT_STUDENT + viewTableName, null);
            // create a list to display data
            studentEnrollmentModelList = new ArrayList<>(cursor.getCount());
            // check if that is first row in table
            if (cursor.moveToFirst()) {

                do {
                    StudentEnrollmentModel studentEnrollmentModel = new StudentEnrollmentModel();
                    // retrieve student id
                    studentEnrollmentModel.setStudentId(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_STUDENT_ID))
                    );
                    // retrieve student name
                    studentEnrollmentModel.setStudentName(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_STUDENT_NAME))
                    );
                    // retrieve student attendance counter
                    studentEnrollmentModel.setStudentAttendanceCounter(cursor.getInt(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_STUDENT_ATTENDANCE_COUNTER))
                    );
                    // add data in model list
                    studentEnrollmentModelList.add(studentEnrollmentModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            if (cursor != null) cursor.close();
            return null;
        }
        // release the cursor
        cursor.close();
        return studentEnrollmentModelList;
    }

    // method fetch data from dynamic student table in attendance list
    public List<AttendanceModel> fetchAttendanceList(String viewTableName) {
        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        List<AttendanceModel> attendanceModelList;
        // cursor over the query results
        Cursor cursor = null;
        try {
            // to get all row from database
            cursor = sqLiteDatabase.rawQuery(CentralDatabaseModel.SELECT_STUDENT + viewTableName, null);
            // create a list to display data
            attendanceModelList = new ArrayList<>(cursor.getCount());
            // check if that is first row in table
            if (cursor.moveToFirst()) {
                do {
                    AttendanceModel attendanceModel = new AttendanceModel();
                    // retrieve student id
                    attendanceModel.setStudentId(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_STUDENT_ID))
                    );
                    //retrieve student name
                    attendanceModel.setStudentName(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_STUDENT_NAME))
                    );
                    // retrieve student attendance counter
                    attendanceModel.setAttendanceCounter(cursor.getInt(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_STUDENT_ATTENDANCE_COUNTER))
                    );
                    // set check box state
                    attendanceModel.setCheckBoxState(true);
                    // add data in model list
                    attendanceModelList.add(attendanceModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            if (cursor != null) cursor.close();
            return null;
        }
        // release the cursor
        cursor.close();
        return attendanceModelList;
    }

    // method fetch data from dynamic student table in manual add attendance list
    public List<AttendanceModel> fetchManualAttendanceList(String viewTableName) {
        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        List<AttendanceModel> manualAttendanceModelList;
        // cursor over the query results
        Cursor cursor = null;
        try {
            // to get all row from database
            cursor = sqLiteDatabase.rawQuery(CentralDatabaseModel.SELECT_STUDENT + viewTableName, null);
            // create a list to display data
            manualAttendanceModelList = new ArrayList<>(cursor.getCount());
            // check if that is first row in table
            if (cursor.moveToFirst()) {
                do {
                    AttendanceModel attendanceModel = new AttendanceModel();
                    // retrieve student id
                    attendanceModel.setStudentId(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_STUDENT_ID))
                    );
                    //retrieve student name
                    attendanceModel.setStudentName(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_STUDENT_NAME))
                    );
                    // retrieve student attendance counter
                    attendanceModel.setAttendanceCounter(cursor.getInt(
                            cursor.getColumnIndex(CentralDatabaseModel.COLUMN_STUDENT_ATTENDANCE_COUNTER))
                    );
                    // set check box state
                    attendanceModel.setCheckBoxState(false);
                    // add data in model list
                    manualAttendanceModelList.add(attendanceModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception exception) {
            if (cursor != null) cursor.close();
            return null;
        }
        // release the cursor
        cursor.close();
        return manualAttendanceModelList;
    }

    // method to update list after clicking save button into dynamic student table
    public void updateAttendanceList(AttendanceModel attendanceModel, String viewTableName) {
        // retrieve handle to the database
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // create content value that hold data in (Key Value) pairs
        ContentValues contentValues = new ContentValues();
        // put data into table with column name
        contentValues.put(CentralDatabaseModel.COLUMN_STUDENT_ID, attendanceModel.getStudentId());
        contentValues.put(CentralDatabaseModel.COLUMN_STUDENT_NAME, attendanceModel.getStudentName());
        contentValues.put(CentralDatabaseModel.COLUMN_STUDENT_ATTENDANCE_COUNTER, attendanceModel.getAttendanceCounter());
        // try to update
        try {
            sqLiteDatabase.update(viewTableName
                    , contentValues, CentralDatabaseModel.COLUMN_STUDENT_ID + "= ?", new String[]{attendanceModel.getStudentId()}
            );
        } catch (Exception exception) {
            Log.d("ERROR", exception.getMessage());
            // The caller reports a failed update to the user
            throw exception;
        }
    }

    // helper method used in Auto attendance activity to drop dynamic student data table
    public boolean dropStudentTable(String viewTableName) {
        try {
            // writable database handle to execute sql statement
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            // format dropTable String
            String dropTable = CentralDatabaseModel.DROP_STUDENT_TABLE.concat(viewTableName);
            // execute sql statement
            sqLiteDatabase.execSQL(dropTable);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }


    /**
     * Create detail table first parameter is the student id and other is the course's student table
     */


    public void createDetailTable(String studentId, String studentTableTitle) {

        // open a database for reading and writing
        SQLiteDatabase db = this.getWritableDatabase();

        // Forming a Table- Query
        String CREATE_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS "
                // Append the table name to query String
                + studentTableTitle + studentId + "("
                + CentralDatabaseModel.COL_STUDENT_DETAIL_ID_AUTO_INCREMENT + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CentralDatabaseModel.COL_STUDENT_DETAIL_ATTENDANCE + " TEXT,"
                + CentralDatabaseModel.COL_STUDENT_DETAIL_DATE + " TEXT)";
        db.execSQL(CREATE_DETAIL_TABLE);
        Toast.makeText(context, "This Student Add Successfully", Toast.LENGTH_SHORT).show();


    }

    /**
     * Insert detail table take four arguments first is attendance status, second is date
     * third is student id and fourth one is the course's student table. A date keeps one row:
     * attendance taken again that day only turns an Absent into Present. Returns true when the
     * student is newly recorded present for the date; a row that can't be stored throws.
     */
    public boolean insertDetailTable(boolean attendance, String date, String studentId, String studentTableTitle) {

        // Joins studentTableTitle and studentId in that order, which must match the name built in
        // createDetailTable.
        tableNameDetail = studentTableTitle + studentId;


        // Insert into these columns
        ContentValues values = new ContentValues();

        String attendanceState;

        // Stored as the text Present or Absent in the attendance column.
        if (attendance) {
            attendanceState = "Present";
        } else {
            attendanceState = "Absent";
        }
        // Open a database for reading and writing
        SQLiteDatabase db = this.getWritableDatabase();

        // First Column    Col(id), Auto Increment= null
        // second Column   Col(Attendance)
        // Third Column    Col(date)
        values.put(CentralDatabaseModel.COL_STUDENT_DETAIL_ATTENDANCE, attendanceState);
        values.put(CentralDatabaseModel.COL_STUDENT_DETAIL_DATE, date);

        // Inserting Row
        try {
            if (DatabaseUtils.queryNumEntries(db, tableNameDetail, CentralDatabaseModel.COL_STUDENT_DETAIL_DATE + "= ?", new String[]{date}) != 0) {
                return attendance && db.update(tableNameDetail, values, CentralDatabaseModel.COL_STUDENT_DETAIL_DATE + "= ? AND "
                        + CentralDatabaseModel.COL_STUDENT_DETAIL_ATTENDANCE + "= ?", new String[]{date, "Absent"}) != 0;
            }
            // The id column is left out so that AUTOINCREMENT assigns it; errors are printed and
            // passed on to the caller.
            db.insertOrThrow(tableNameDetail, CentralDatabaseModel.COL_STUDENT_DETAIL_ID_AUTO_INCREMENT, values);
            return attendance;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }


    }

    /**
     * drop detail table parameter take the student id and the course's student table
     */
    public void dropDetailTable(String studentId, String studentTableTitle) {


        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Dropping the whole detail table
            db.execSQL(CentralDatabaseModel.DROP_STUDENT_TABLE + studentTableTitle + studentId);
            Toast.makeText(context, "This Student All Attendance Deleted", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "Some Error...", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Reads the detail table named studentTableTitle followed by studentId, giving the id as a
     * string plus the attendance state and date; returns null on error.
     */
    public ArrayList<StudentDetailModel> getAllStudentDetail(String studentId, String studentTableTitle) {

        // Get Access to Database
        SQLiteDatabase db = this.getReadableDatabase();

        // Query Select all Student Detail
        String SELECT_ALL = CentralDatabaseModel.SELECT_STUDENT + studentTableTitle + studentId;

        // cursor over the query results
        Cursor cursor = null;

        ArrayList<StudentDetailModel> studentDetailModels;
        try {

            cursor = db.rawQuery(SELECT_ALL, null);

            // Declare student detail model fot the SQL table in the form of java object

            studentDetailModels = new ArrayList<>(cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    StudentDetailModel studentDetailModel = new StudentDetailModel();

                    studentDetailModel.setAutoIncrementIndex(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COL_STUDENT_DETAIL_ID_AUTO_INCREMENT))
                    );
                    // Retrieve attendance state
                    studentDetailModel.setAttendanceState(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COL_STUDENT_DETAIL_ATTENDANCE))
                    );
                    // Retrieve date
                    studentDetailModel.setDate(cursor.getString(
                            cursor.getColumnIndex(CentralDatabaseModel.COL_STUDENT_DETAIL_DATE))
                    );
                    studentDetailModels.add(studentDetailModel);

                    // move to next row
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            return null;
        }

        // release the cursor
        cursor.close();
        return studentDetailModels;


    }
}
