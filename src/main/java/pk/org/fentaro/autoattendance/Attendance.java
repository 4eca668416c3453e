/*
 * Runs a live attendance session for one course. The device advertises over Nearby Connections,
 * accepts students whose endpoint name matches an enrolled student ID, and lists them with check
 * boxes. Connection callbacks fill attendanceModelList and three lookups that the submit handler
 * reads: connectedParticipantsList blocks a second live connection per student,
 * connectedParticipantsHashMap maps endpoint to student for disconnects, and
 * connectedParticipantsHashMapForNotification maps student to latest endpoint for result messages.
 * Submit writes each row to the database, sends each student a result, counts the course session
 * at most once per date, stops Nearby and returns to TeacherMain.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Attendance extends AppCompatActivity {

    RecyclerView recyclerViewAttendance;
    AttendanceAdapter attendanceAdapter;
    List<AttendanceModel> attendanceModelList;
    Toolbar toolbar;
    TextView textViewAttendance, attendanceCounterTextView, attendanceTextViewTitle;
    ProgressBar progressBarAttendance;
    ImageButton submitButton;
    List<String> connectedParticipantsList;
    HashMap<String, String> connectedParticipantsHashMap;
    /**
     * Number of enrolled students in the course table, read in onCreate; it sizes the row view
     * cache and hides the progress bar once every enrolled student is listed.
     */
    int totalEnrolledStudents;
    /**
     * Today's date as dd-MM-yyyy in the default locale, used both as the attendance date in the
     * database and as the once-per-day marker in shared preferences.
     */
    String currentDate;
    /**
     * Checked-row count shown in the toolbar: each newly listed student adds one, and each box
     * toggle adds or subtracts one.
     */
    int checkedStudentCounter;
    /**
     * Endpoint IDs collected during submit for unchecked rows here and for checked rows in the
     * next list.
     */
    List<String> notifiedProxyStudentList;
    List<String> notifiedPresentStudentList;
    HashMap<String, String> connectedParticipantsHashMapForNotification;

    /**
     * Payloads from students are ignored; acceptConnection needs a callback, and results are only
     * sent outward.
     */
    PayloadCallback payloadCallback = new PayloadCallback() {
        @Override
        public void onPayloadReceived(String endpointId, Payload payload) {
        }

        @Override
        public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update) {

        }
    };

    private final ConnectionLifecycleCallback connectionLifecycleCallback = new ConnectionLifecycleCallback() {
        // The enrolled student that each endpoint asked as, until its connection result arrives
        final HashMap<String, AttendanceModel> initiatedStudents = new HashMap<>();

        @Override
        public void onConnectionInitiated(final String endpointId, final ConnectionInfo connectionInfo) {
            // The endpoint name that a student device advertises is compared with enrolled IDs as
            // the student ID.
            final String incomingStudentId = connectionInfo.getEndpointName();
            // The enrolled list is read fresh for every request, so it reflects the table named by
            // DynamicTableNameKey at that moment.
            final List<AttendanceModel> attendanceModels = CentralDatabase.getInstance(Attendance.this).fetchAttendanceList(getIntent().getStringExtra("DynamicTableNameKey"));
            boolean isAuthenticated = false;
            for (AttendanceModel attendanceModel : attendanceModels) {
                if (attendanceModel.getStudentId().equals(incomingStudentId)) {
                    isAuthenticated = true;
                    initiatedStudents.put(endpointId, attendanceModel);
                    break;
                }
            }
            // Accepted only if the ID is enrolled and that student has no live connection; e.g. a
            // second phone using the same ID while the first is connected is rejected.
            if (isAuthenticated && !connectedParticipantsList.contains(incomingStudentId)) {
                Nearby.getConnectionsClient(Attendance.this).acceptConnection(endpointId, payloadCallback);
            } else {
                Nearby.getConnectionsClient(Attendance.this).rejectConnection(endpointId);
            }
        }

        @Override
        public void onConnectionResult(final String endpointId, final ConnectionResolution result) {
            // The entry is removed whatever the status, so failed or rejected attempts do not
            // linger in initiatedStudents.
            final AttendanceModel attendanceModel = initiatedStudents.remove(endpointId);
            if (result.getStatus().getStatusCode() == ConnectionsStatusCodes.STATUS_OK) {
                final String incomingStudentId = attendanceModel.getStudentId();
                connectedParticipantsList.add(incomingStudentId);
                connectedParticipantsHashMap.put(endpointId, incomingStudentId);
                // A student who connects again keeps the one row they already have
                if (connectedParticipantsHashMapForNotification.put(incomingStudentId, endpointId) == null) {
                    attendanceModelList.add(attendanceModel);
                    checkedStudentCounter++;
                }
                // The adapter is rebuilt over the same list on every successful connection, so the
                // check listener below is set again each time.
                attendanceAdapter = new AttendanceAdapter(attendanceModelList);
                recyclerViewAttendance.setLayoutManager(new LinearLayoutManager(Attendance.this));
                recyclerViewAttendance.setAdapter(attendanceAdapter);
                // Keeps up to one cached row view per enrolled student, so rows scrolled off
                // screen are kept instead of rebound.
                recyclerViewAttendance.setItemViewCacheSize(totalEnrolledStudents);
                recyclerViewAttendance.setDrawingCacheEnabled(true);
                recyclerViewAttendance.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                recyclerViewAttendance.setHasFixedSize(true);
                textViewAttendance.setVisibility(View.GONE);
                recyclerViewAttendance.setVisibility(View.VISIBLE);
                attendanceCounterTextView.setText(String.valueOf(checkedStudentCounter));
                // Submit becomes usable from the first connected student on; onCreate leaves it
                // disabled.
                submitButton.setEnabled(true);
                // The spinner stops once the list holds one row per enrolled student, e.g. 30 rows
                // for 30 enrolled.
                if (attendanceModelList.size() == totalEnrolledStudents) {
                    progressBarAttendance.setVisibility(View.GONE);
                }
                // The row's stored state is updated before the count, so the adapter's state check
                // compares the next change against the new value.
                attendanceAdapter.onItemCheckedChangeListener = (position, isChecked) -> {
                    if (isChecked) {
                        attendanceModelList.get(position).setCheckBoxState(true);
                        checkedStudentCounter++;
                    } else {
                        attendanceModelList.get(position).setCheckBoxState(false);
                        checkedStudentCounter--;
                    }
                    attendanceCounterTextView.setText(String.valueOf(checkedStudentCounter));
                };
            }
        }

        @Override
        public void onDisconnected(final String endpointId) {
            // Removing the student here lets the same student connect again; their row and
            // notification entry stay, so a reconnect reuses the row and only updates the
            // endpoint.
            connectedParticipantsList.remove(connectedParticipantsHashMap.get(endpointId));
            connectedParticipantsHashMap.remove(endpointId);
            Nearby.getConnectionsClient(Attendance.this).disconnectFromEndpoint(endpointId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        attendanceModelList = new ArrayList<>();
        connectedParticipantsList = new ArrayList<>();
        connectedParticipantsHashMap = new HashMap<>();
        notifiedProxyStudentList = new ArrayList<>();
        notifiedPresentStudentList = new ArrayList<>();
        connectedParticipantsHashMapForNotification = new HashMap<>();
        startAdvertising();
        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        recyclerViewAttendance = findViewById(R.id.attendance_recycler_view);
        textViewAttendance = findViewById(R.id.attendance_text_view);
        toolbar = findViewById(R.id.attendance_toolbar);
        submitButton = toolbar.findViewById(R.id.submit_button_attendance);
        attendanceCounterTextView = toolbar.findViewById(R.id.attendance_counter_text_view);
        progressBarAttendance = toolbar.findViewById(R.id.progress_bar_attendance);
        attendanceTextViewTitle = toolbar.findViewById(R.id.attendance_text_view_title);
        // Titles longer than 15 characters are cut to 14 plus "...", e.g. "Software Engineering"
        // (20) shows as "Software Engin...".
        if (getIntent().getStringExtra("ClassSelectionKey").length() <= 15) {
            attendanceTextViewTitle.setText(getIntent().getStringExtra("ClassSelectionKey"));
        } else {
            final String minimizedTitle = getIntent().getStringExtra("ClassSelectionKey").substring(0, 14);
            attendanceTextViewTitle.setText(minimizedTitle.concat("..."));
        }
        attendanceCounterTextView.setText(String.valueOf(checkedStudentCounter));
        attendanceAdapter = new AttendanceAdapter(attendanceModelList);
        totalEnrolledStudents = CentralDatabase.getInstance(this).fetchStudent(getIntent().getStringExtra("DynamicTableNameKey")).size();
        // The list was just created empty, so on open this takes the else branch: submit is
        // disabled and the placeholder text shows until a student connects.
        if (attendanceModelList.size() != 0) {
            recyclerViewAttendance.setVisibility(View.VISIBLE);
            textViewAttendance.setVisibility(View.GONE);
        } else {
            submitButton.setEnabled(false);
            recyclerViewAttendance.setVisibility(View.GONE);
            textViewAttendance.setVisibility(View.VISIBLE);
        }
        submitButton.setOnClickListener(e -> {
            // The loop carries on after a failed row, so later rows are still written; the flag
            // skips the normal exit below and leaves navigation to the dialog's OK.
            boolean isExceptionOccurred = false;
            int presentPersonCounter = 0;
            for (AttendanceModel attendanceModel : attendanceModelList) {
                try {
                    final String studentId = attendanceModel.getStudentId();
                    // The returned flag tells whether this save newly marks the student present
                    // for currentDate, and it decides whether the stored count grows.
                    final boolean isNewlyPresent = CentralDatabase.getInstance(this).insertDetailTable(attendanceModel.isCheckBoxState(), currentDate, studentId, getIntent().getStringExtra("DynamicTableNameKey"));
                    if (attendanceModel.isCheckBoxState()) {
                        final String studentName = attendanceModel.getStudentName();
                        // Counted once a day
                        final int studentAttendanceCounter = attendanceModel.getAttendanceCounter() + (isNewlyPresent ? 1 : 0);
                        CentralDatabase.getInstance(this).updateAttendanceList(new AttendanceModel(studentId, studentName, studentAttendanceCounter), getIntent().getStringExtra("DynamicTableNameKey"));
                        presentPersonCounter += 1;
                        // Every listed row has an entry here, because rows are added only when the
                        // student's first endpoint is stored in this map.
                        notifiedPresentStudentList.add(connectedParticipantsHashMapForNotification.get(studentId));
                    } else {
                        notifiedProxyStudentList.add(connectedParticipantsHashMapForNotification.get(attendanceModel.getStudentId()));
                    }
                } catch (Exception exception) {
                    // Copied into a final local so the dialog lambda can read it; it holds the
                    // present count up to the failing row.
                    final int forwardPresentPersonCounter = presentPersonCounter;
                    new AlertDialog.Builder(Attendance.this)
                            .setCancelable(false)
                            .setMessage("Unable to mark attendance of some students.")
                            .setPositiveButton("Ok", (dialog, which) -> {
                                Toast.makeText(this, forwardPresentPersonCounter + " are present", Toast.LENGTH_LONG).show();
                                startActivity(new Intent(Attendance.this, TeacherMain.class));
                                finish();
                                dialog.dismiss();
                            })
                            .create()
                            .show();
                    isExceptionOccurred = true;
                }
            }
            // Tell each connected student whether they were marked absent ("0") or present ("1")
            Nearby.getConnectionsClient(Attendance.this).sendPayload(notifiedProxyStudentList, Payload.fromBytes("0".getBytes(StandardCharsets.UTF_8)));
            Nearby.getConnectionsClient(Attendance.this).sendPayload(notifiedPresentStudentList, Payload.fromBytes("1".getBytes(StandardCharsets.UTF_8)));
            // The preference keyed by the table name holds the last date this course's session was
            // counted; the default never matches a formatted date, so the first submit always
            // counts.
            final SharedPreferences sharedPreferences = getSharedPreferences("SharedPreferencesFileNameKey", MODE_PRIVATE);
            // Count the course session only once per day
            if (!sharedPreferences.getString(getIntent().getStringExtra("DynamicTableNameKey"), "99-99-9999").equals(currentDate)) {
                final String className = getIntent().getStringExtra("ClassSelectionKey");
                final String dynamicTableName = getIntent().getStringExtra("DynamicTableNameKey");
                // Adds one session to the course count that the caller passed in.
                final int attendanceCounter = (getIntent().getIntExtra("CourseAttendanceCounter", 199999)) + 1;
                CentralDatabase.getInstance(this).updateCourse(new CourseModel(className, dynamicTableName, attendanceCounter));
                // Stores today's date so a later submit on the same day skips this block.
                sharedPreferences.edit().putString(dynamicTableName, currentDate).apply();
            }
            // Nearby is stopped only after both result payloads were sent, in the normal path and
            // the error path alike.
            clearDefaults();
            if (!isExceptionOccurred) {
                Toast.makeText(this, presentPersonCounter + " are present", Toast.LENGTH_LONG).show();
                startActivity(new Intent(Attendance.this, TeacherMain.class));
                finish();
            }
        });
    }

    /**
     * Advertises with P2P_STAR, where this device is the hub many students connect to, under the
     * teacher name from shared preferences.
     */
    private void startAdvertising() {
        final AdvertisingOptions advertisingOptions = new AdvertisingOptions.Builder().setStrategy(Strategy.P2P_STAR).build();
        Nearby.getConnectionsClient(Attendance.this).startAdvertising(getSharedPreferences("SharedPreferencesFileNameKey", MODE_PRIVATE).getString("TeacherNameKey", "Anonymous Teacher"), "Service", connectionLifecycleCallback, advertisingOptions).addOnSuccessListener(e -> {
            Toast.makeText(Attendance.this, "Advertising", Toast.LENGTH_LONG).show();
        }).addOnFailureListener(e -> {
            Toast.makeText(Attendance.this, "Unable to advertise", Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Stops every endpoint, advertising and discovery; it runs after submit and again in
     * onDestroy.
     */
    private void clearDefaults() {
        Nearby.getConnectionsClient(Attendance.this).stopAllEndpoints();
        Nearby.getConnectionsClient(Attendance.this).stopAdvertising();
        Nearby.getConnectionsClient(Attendance.this).stopDiscovery();
    }

    @Override
    protected void onDestroy() {
        clearDefaults();
        finish();
        super.onDestroy();
    }
}
