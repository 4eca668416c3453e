/*
 * Runs the student's side of a nearby attendance exchange. It checks the location and storage
 * permissions and that location is on, then discovers advertisers over Nearby Connections and
 * lists each endpoint found. On a tap it requests a connection using the stored student ID as the
 * local name, and it accepts the connection automatically. The connection result switches the
 * screen to a waiting state or a dialog, and a later text payload shows the outcome card. The
 * discovered list, toEndPoint and the views are shared across the callbacks. clearDefaults stops
 * Nearby work, empties the list and drops the connection; it runs on cancel, on failures and in
 * onDestroy.
 */
package pk.org.fentaro.autoattendance;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StudentSideDiscovery extends AppCompatActivity {

    /**
     * Discovery only finds advertisers that advertise under this same service ID string.
     */
    public static final String SERVICE_ID = "Service";
    /**
     * Tags the runtime permission request so onRequestPermissionsResult can recognise its own
     * answer.
     */
    public static final int REQUEST_CODE_CRITICAL_PERMISSIONS = 101;
    /**
     * Holds the endpoint ID of the teacher whose connection request succeeded. clearDefaults
     * disconnects from it whenever it is non-null.
     */
    private String toEndPoint;
    /**
     * Backing list shared with every adapter built in onEndpointFound. It is appended on each
     * find, pruned when an endpoint is lost, and emptied by clearDefaults.
     */
    List<StudentSideDiscoveryModel> studentSideDiscoveryModelList;
    StudentSideDiscoveryAdapter studentSideDiscoveryAdapter;
    RecyclerView recyclerViewStudentSideDiscovery;
    TextView textViewStudentSideDiscovery, textViewStudentSideDiscoveryWait, textViewStudentSideDiscoverConfirmed;
    Button buttonStudentSideDiscovery;
    ImageView imageViewStudentSideAttendanceConfirmation;
    CardView cardViewStudentSideDiscovery, cardViewStudentSideAttendanceConfirmation;

    /**
     * Passed to acceptConnection, so payloads from the accepted teacher endpoint arrive here.
     */
    PayloadCallback payloadCallback = new PayloadCallback() {
        @Override
        public void onPayloadReceived(@NonNull String endpointId, Payload payload) {
            // The discovery views are hidden and the confirmation card is shown before the payload
            // is read, so the card appears even for an unrecognised payload.
            cardViewStudentSideDiscovery.setVisibility(View.GONE);
            buttonStudentSideDiscovery.setVisibility(View.GONE);
            textViewStudentSideDiscoveryWait.setVisibility(View.GONE);
            textViewStudentSideDiscovery.setVisibility(View.GONE);
            cardViewStudentSideAttendanceConfirmation.setVisibility(View.VISIBLE);
            imageViewStudentSideAttendanceConfirmation.setVisibility(View.VISIBLE);
            textViewStudentSideDiscoverConfirmed.setVisibility(View.VISIBLE);
            // Treats the payload as a bytes payload and decodes it as UTF-8 text.
            String receivedPayload = new String(payload.asBytes(), StandardCharsets.UTF_8);
            // Only the exact texts "1" and "0" restyle the card: "1" gives green with the marked
            // icon and text, "0" gives red with the proxy icon and the not-marked text. Any other
            // text leaves the card with its layout defaults.
            if (receivedPayload.equals("1")) {
                cardViewStudentSideAttendanceConfirmation.setCardBackgroundColor(getResources().getColor(R.color.light_green));
                imageViewStudentSideAttendanceConfirmation.setImageResource(R.drawable.ic_attendance_marked);
                textViewStudentSideDiscoverConfirmed.setText(getString(R.string.attendance_marked));
            } else if (receivedPayload.equals("0")) {
                cardViewStudentSideAttendanceConfirmation.setCardBackgroundColor(getResources().getColor(R.color.red));
                imageViewStudentSideAttendanceConfirmation.setImageResource(R.drawable.ic_proxy_attendance);
                textViewStudentSideDiscoverConfirmed.setText(getString(R.string.attendance_not_marked));
            }
        }

        // Transfer progress is not tracked.
        @Override
        public void onPayloadTransferUpdate(@NonNull String endpointId, @NonNull PayloadTransferUpdate payloadTransferUpdate) {

        }
    };

    /**
     * Handed to requestConnection; it drives the screen through the connection result.
     */
    private final ConnectionLifecycleCallback connectionLifecycleCallback = new ConnectionLifecycleCallback() {
        @Override
        public void onConnectionInitiated(@NonNull String endpointId, @NonNull ConnectionInfo connectionInfo) {
            // Accepts every initiated connection without inspecting connectionInfo, wiring
            // incoming payloads to payloadCallback. Whether the student is admitted is decided by
            // the other side, which shows up as STATUS_CONNECTION_REJECTED below.
            Nearby.getConnectionsClient(StudentSideDiscovery.this).acceptConnection(endpointId, payloadCallback);
        }

        @Override
        public void onConnectionResult(@NonNull String endpointId, ConnectionResolution connectionResolution) {
            // A common reset runs before the status branch: the list is hidden and the card and
            // main text are shown. A status code other than the three handled cases leaves only
            // this reset.
            recyclerViewStudentSideDiscovery.setVisibility(View.GONE);
            cardViewStudentSideDiscovery.setVisibility(View.VISIBLE);
            textViewStudentSideDiscovery.setVisibility(View.VISIBLE);

            switch (connectionResolution.getStatus().getStatusCode()) {
                // Accepted by both sides. The wait text is shown and the card and button are
                // hidden until a payload arrives. The button is relabelled to the OK label, which
                // the click handler maps to returning to StudentMain.
                case ConnectionsStatusCodes.STATUS_OK:
                    textViewStudentSideDiscoveryWait.setVisibility(View.VISIBLE);
                    textViewStudentSideDiscoveryWait.setText(getString(R.string.please_wait_for_your_attendance_confirmation_notification));
                    textViewStudentSideDiscovery.setText(getString(R.string.attendance_request_submitted_successfully));
                    textViewStudentSideDiscovery.setTextColor(getResources().getColor(R.color.yellow));
                    textViewStudentSideDiscovery.setTextSize(25);
                    cardViewStudentSideDiscovery.setVisibility(View.GONE);
                    buttonStudentSideDiscovery.setVisibility(View.GONE);
                    buttonStudentSideDiscovery.setText(getString(R.string.ok));
                    buttonStudentSideDiscovery.setTextSize(30);
                    buttonStudentSideDiscovery.setTextColor(getResources().getColor(R.color.light_green));
                    break;
                // clearDefaults stops Nearby work and disconnects before the dialog. Because the
                // dialog cannot be cancelled, the only way on is back to StudentMain.
                case ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED:
                    clearDefaults();
                    cardViewStudentSideDiscovery.setVisibility(View.GONE);
                    recyclerViewStudentSideDiscovery.setVisibility(View.GONE);
                    textViewStudentSideDiscovery.setVisibility(View.GONE);
                    new AlertDialog.Builder(StudentSideDiscovery.this)
                            .setCancelable(false)
                            .setTitle("Connection Request Rejected!")
                            .setMessage("Your connection is rejected by the advertiser due to one of the following reasons:\n\n 1: not registered to advertiser\n 2: using duplicate ID\n 3: not a member of current group\n 4: advertiser gone away")
                            .setPositiveButton("Understood", (dialog, which) -> {
                                startActivity(new Intent(StudentSideDiscovery.this, StudentMain.class));
                                finish();
                                dialog.dismiss();
                            }).create().show();
                    break;
                // Unlike the rejected case, clearDefaults is not called here. It runs later in
                // onDestroy, after finish() in the dialog handler.
                case ConnectionsStatusCodes.STATUS_ERROR:
                    cardViewStudentSideDiscovery.setVisibility(View.GONE);
                    recyclerViewStudentSideDiscovery.setVisibility(View.GONE);
                    textViewStudentSideDiscovery.setVisibility(View.GONE);
                    new AlertDialog.Builder(StudentSideDiscovery.this)
                            .setCancelable(false)
                            .setTitle("Error!")
                            .setMessage("Your connection encountered an error.")
                            .setPositiveButton("OK", (dialog, which) -> {
                                startActivity(new Intent(StudentSideDiscovery.this, StudentMain.class));
                                finish();
                                dialog.dismiss();
                            })
                            .create().show();
                    break;
            }
        }

        // Only a toast is shown; the screen is left in whatever state it was in.
        @Override
        public void onDisconnected(@NonNull String endpointId) {
            Toast.makeText(StudentSideDiscovery.this, "Disconnected", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Receives endpoints found by startDiscovery and turns each into a tappable row.
     */
    EndpointDiscoveryCallback endpointDiscoveryCallback = new EndpointDiscoveryCallback() {
        @Override
        public void onEndpointFound(@NonNull String endpointId, @NonNull DiscoveredEndpointInfo discoveredEndpointInfo) {
            // Each find appends a row, so the list holds one entry per onEndpointFound call until
            // that endpoint is lost.
            studentSideDiscoveryModelList.add(new StudentSideDiscoveryModel(endpointId, discoveredEndpointInfo.getEndpointName()));
            // A fresh adapter is built over the same shared list on every find. The click listener
            // below is therefore reattached to the newest adapter each time.
            studentSideDiscoveryAdapter = new StudentSideDiscoveryAdapter(studentSideDiscoveryModelList);
            recyclerViewStudentSideDiscovery.setAdapter(studentSideDiscoveryAdapter);
            recyclerViewStudentSideDiscovery.setHasFixedSize(true);
            textViewStudentSideDiscovery.setVisibility(View.GONE);
            recyclerViewStudentSideDiscovery.setVisibility(View.VISIBLE);

            // position is the adapter position of the tapped row and indexes the shared list
            // directly. The list must not change between the tap and the two get(position) calls.
            studentSideDiscoveryAdapter.onDiscoveredTeacherClickListener = (position) -> {
                recyclerViewStudentSideDiscovery.setVisibility(View.GONE);
                textViewStudentSideDiscovery.setVisibility(View.VISIBLE);
                cardViewStudentSideDiscovery.setVisibility(View.GONE);
                textViewStudentSideDiscovery.setText(getString(R.string.requesting_for_connection));
                // Nearby work is stopped before the request. The request sends the StudentIdKey
                // value saved in the private SharedPreferences file, or "Anonymous ID" if no value
                // was saved, as this device's name. Only on success is the teacher's ID kept in
                // toEndPoint.
                Nearby.getConnectionsClient(StudentSideDiscovery.this).stopAdvertising();
                Nearby.getConnectionsClient(StudentSideDiscovery.this).stopDiscovery();

                // Requesting for connection
                Nearby.getConnectionsClient(StudentSideDiscovery.this)
                        .requestConnection(
                                getSharedPreferences("SharedPreferencesFileNameKey", MODE_PRIVATE).getString("StudentIdKey", "Anonymous ID"),
                                studentSideDiscoveryModelList.get(position).getDiscoveredTeacherId(),
                                connectionLifecycleCallback
                        )
                        .addOnSuccessListener(unused -> toEndPoint = studentSideDiscoveryModelList.get(position).getDiscoveredTeacherId())
                        .addOnFailureListener(e -> {
                            // After a failed request the list is emptied and Nearby work is
                            // stopped. The card comes back with the Discover label, so a tap
                            // restarts the permission and location chain.
                            clearDefaults();
                            textViewStudentSideDiscovery.setText(getString(R.string.connection_request_failed));
                            cardViewStudentSideDiscovery.setVisibility(View.VISIBLE);
                            buttonStudentSideDiscovery.setText(getString(R.string.discover));
                        });
            };
        }

        @Override
        public void onEndpointLost(@NonNull String endpointId) {
            // The toast shows whether or not a matching row exists.
            Toast.makeText(StudentSideDiscovery.this, "Previously discovered endpoint gone away", Toast.LENGTH_LONG).show();
            // A teacher gone away can't be asked, nor listed twice when found again
            for (int i = studentSideDiscoveryModelList.size() - 1; i >= 0; i--) {
                if (studentSideDiscoveryModelList.get(i).getDiscoveredTeacherId().equals(endpointId)) studentSideDiscoveryModelList.remove(i);
            }
            // Refreshes the rows of the adapter built in onEndpointFound, which shares this list.
            studentSideDiscoveryAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_side_discovery);

        // The list must exist before discovery can start, because every callback and clearDefaults
        // touch it.
        studentSideDiscoveryModelList = new ArrayList<>();
        recyclerViewStudentSideDiscovery = findViewById(R.id.student_side_discovery_recycler_view);
        textViewStudentSideDiscovery = findViewById(R.id.text_view_student_side_discovery);
        buttonStudentSideDiscovery = findViewById(R.id.button_student_side_discovery);
        cardViewStudentSideDiscovery = findViewById(R.id.student_side_discovery_card_view);
        textViewStudentSideDiscoveryWait = findViewById(R.id.text_view_student_side_discovery_wait);
        cardViewStudentSideAttendanceConfirmation = findViewById(R.id.student_side_attendance_confirmation_card_view);
        imageViewStudentSideAttendanceConfirmation = findViewById(R.id.student_side_attendance_confirmation_image_view);
        textViewStudentSideDiscoverConfirmed = findViewById(R.id.text_view_student_side_discovery_confirmed);

        // The RecyclerView shows nothing without a layout manager; this one gives a vertical list.
        recyclerViewStudentSideDiscovery.setLayoutManager(new LinearLayoutManager(this));

        // The confirmation views stay hidden until onPayloadReceived reveals them.
        textViewStudentSideDiscoveryWait.setVisibility(View.GONE);
        cardViewStudentSideAttendanceConfirmation.setVisibility(View.GONE);
        imageViewStudentSideAttendanceConfirmation.setVisibility(View.GONE);
        textViewStudentSideDiscoverConfirmed.setVisibility(View.GONE);

        // The list was created empty just above, so this initial prompt and the Discover label are
        // always applied.
        if (studentSideDiscoveryModelList.size() == 0) {
            recyclerViewStudentSideDiscovery.setVisibility(View.GONE);
            textViewStudentSideDiscovery.setVisibility(View.VISIBLE);
            buttonStudentSideDiscovery.setText(getString(R.string.discover));
            textViewStudentSideDiscovery.setText(getString(R.string.tap_discover_button_to_initiate_attendance_process));
        }

        // Dispatches on the button's current label, so the R.string.discover, cancel and ok texts
        // must equal these literals exactly for a branch to run. A label that matches none of them
        // does nothing.
        buttonStudentSideDiscovery.setOnClickListener(view -> {
            switch (buttonStudentSideDiscovery.getText().toString()) {
                // Starts the chain getCriticalPermissions → getLocationInfo → startDiscovery.
                case "DISCOVER":
                    getCriticalPermissions();
                    break;
                // Stops discovery, empties the list and drops any connection, then returns the
                // screen to the initial prompt.
                case "CANCEL":
                    clearDefaults();
                    recyclerViewStudentSideDiscovery.setVisibility(View.GONE);
                    textViewStudentSideDiscovery.setVisibility(View.VISIBLE);
                    textViewStudentSideDiscovery.setText(getString(R.string.tap_discover_button_to_initiate_attendance_process));
                    buttonStudentSideDiscovery.setText(getString(R.string.discover));
                    break;
                // Ends this screen by returning to StudentMain after tearing down Nearby state.
                case "OK":
                    clearDefaults();
                    startActivity(new Intent(StudentSideDiscovery.this, StudentMain.class));
                    finish();
                    break;
            }
        });

        // Runs on every onCreate. Creating a channel that already exists under the same ID does
        // not add a second channel.
        createAttendanceNotificationChannel();
    }

    /**
     * The channel is registered under this ID, so a notification meant for it has to name the same
     * ID.
     */
    public static final String ATTENDANCE_NOTIFICATION_CHANNEL_ID = "AttendanceNotificationChannel";

    void createAttendanceNotificationChannel() {
        CharSequence attendanceNotificationChannelName = "Attendance Channel";
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        // Notification channels exist only from API 26, so below that nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel attendanceNotificationChannel = new NotificationChannel(ATTENDANCE_NOTIFICATION_CHANNEL_ID, attendanceNotificationChannelName, NotificationManager.IMPORTANCE_HIGH);
            attendanceNotificationChannel.setDescription("Channel Description");
            notificationManagerCompat.createNotificationChannel(attendanceNotificationChannel);
        }
    }

    /**
     * Tears down everything this screen started, and it also works when nothing is running. It is
     * called on cancel, rejection, failed requests, failed discovery and destroy.
     */
    private void clearDefaults() {
        Nearby.getConnectionsClient(StudentSideDiscovery.this).stopAdvertising();
        Nearby.getConnectionsClient(StudentSideDiscovery.this).stopDiscovery();

        if (studentSideDiscoveryModelList != null) {
            studentSideDiscoveryModelList.clear();
        }
        // toEndPoint is set only after a successful connection request, so a disconnect is
        // attempted only after one succeeded.
        if (toEndPoint != null) {
            Nearby.getConnectionsClient(this).disconnectFromEndpoint(toEndPoint);
        }
    }

    /**
     * Reached only after permissions are granted and location is on.
     */
    private void startDiscovery() {
        textViewStudentSideDiscovery.setText(getString(R.string.looking_for_nearby_advertisers));
        // The button becomes Cancel right away, before discovery is confirmed, so the user can
        // abort while it starts.
        buttonStudentSideDiscovery.setText(getString(R.string.cancel));
        buttonStudentSideDiscovery.setClickable(true);

        // P2P_STAR has to match the strategy the advertiser uses, or the endpoints will not see
        // each other.
        DiscoveryOptions discoveryOptions = new DiscoveryOptions.Builder().setStrategy(Strategy.P2P_STAR).build();
        Nearby.getConnectionsClient(StudentSideDiscovery.this).startDiscovery(SERVICE_ID, endpointDiscoveryCallback, discoveryOptions)
                .addOnSuccessListener(unused -> Toast.makeText(StudentSideDiscovery.this, "Discovering", Toast.LENGTH_SHORT).show())
                .addOnFailureListener(e -> {
                    clearDefaults();
                    textViewStudentSideDiscovery.setText(getString(R.string.discovery_failed));
                    buttonStudentSideDiscovery.setText(getString(R.string.discover));
                    Toast.makeText(StudentSideDiscovery.this, "Unable to start discovery", Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Both permissions granted goes straight to the location check. Otherwise they are requested,
     * and the answer arrives in onRequestPermissionsResult. Below API 23 the request is skipped.
     */
    private void getCriticalPermissions() {
        if (ContextCompat.checkSelfPermission(StudentSideDiscovery.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(StudentSideDiscovery.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getLocationInfo();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_CRITICAL_PERMISSIONS);
        }
    }

    /**
     * grantResults follows the order of the request array: index 0 is READ_EXTERNAL_STORAGE and
     * index 1 is ACCESS_FINE_LOCATION. Both must be granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CRITICAL_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getLocationInfo();
            } else {
                // On denial, OK re-enters getCriticalPermissions and asks again, and No Thanks
                // returns to StudentMain. Because the dialog cannot be cancelled, one of the two
                // must be chosen.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage("To discover nearby devices, grant the required permissions.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            getCriticalPermissions();
                            dialog.dismiss();
                        })
                        .setNegativeButton("No Thanks", (dialog, which) -> {
                            Toast.makeText(StudentSideDiscovery.this, "Permissions not granted", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(StudentSideDiscovery.this, StudentMain.class));
                            finish();
                            dialog.dismiss();
                        })
                        .create().show();
            }
        }
    }

    /**
     * Starts discovery only when device location is on, since the permission alone is not enough
     * here.
     */
    public void getLocationInfo() {
        // From API 28 LocationManager.isLocationEnabled answers directly; earlier versions read
        // the LOCATION_MODE secure setting instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                LocationManager locationManager = (LocationManager) StudentSideDiscovery.this.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isLocationEnabled()) {
                    startDiscovery();
                } else {
                    new AlertDialog.Builder(StudentSideDiscovery.this)
                            .setCancelable(false)
                            .setMessage("To discover nearby devices, turn on device location.")
                            .setPositiveButton("OK", (dialog, which) -> {
                                // Opening location settings also finishes this activity, so
                                // discovery starts over the next time this screen is opened.
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                finish();
                                dialog.dismiss();
                            })
                            .setNegativeButton("No Thanks", (dialog, which) -> {
                                // Declining just closes the dialog; the button still reads
                                // Discover, so the user can try again.
                                dialog.dismiss();
                            }).create().show();
                }
            } catch (Exception exception) {
                // Any exception from the location check ends in this generic dialog, and discovery
                // is not started.
                new AlertDialog.Builder(StudentSideDiscovery.this)
                        .setCancelable(false)
                        .setTitle("Error!")
                        .setMessage("Something went wrong.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                        }).create().show();
            }
        } else {
            try {
                // LOCATION_MODE_OFF is also the default when the setting cannot be found. Any
                // other mode value counts as location on.
                if (Settings.Secure.getInt(StudentSideDiscovery.this.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF) {
                    startDiscovery();
                } else {
                    new AlertDialog.Builder(StudentSideDiscovery.this)
                            .setCancelable(false)
                            .setMessage("To discover nearby devices, turn on device location.")
                            .setPositiveButton("OK", (dialog, which) -> {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                finish();
                                dialog.dismiss();
                            })
                            .setNegativeButton("No Thanks", (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create().show();
                }
            } catch (Exception exception) {
                new AlertDialog.Builder(StudentSideDiscovery.this)
                        .setCancelable(false)
                        .setTitle("Error!")
                        .setMessage("Something went wrong.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                        }).create().show();
            }
        }
    }

    /**
     * Every way of leaving the screen, including the finish() calls in the dialogs, passes through
     * here. That stops Nearby work and drops the connection.
     */
    @Override
    protected void onDestroy() {
        clearDefaults();
        super.onDestroy();
    }
}
