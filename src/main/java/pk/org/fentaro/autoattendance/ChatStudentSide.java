/*
 * Student-side chat screen that finds a nearby teacher device with Google Nearby Connections,
 * joins it, and exchanges text messages and files with it. Turning on the action-bar switch starts
 * a chain: a permission check, then a location check, then a discovery dialog that lists the
 * advertisers found. Picking one requests a connection, which is accepted automatically, and from
 * then on all incoming data goes to payloadCallback. Text travels as "name&id&message" bytes; a
 * file travels as a "file@name@id@size@fileName" header followed by the file payload, and the
 * receiver renames the arrived file once its length matches the header. The endpoint ids, the
 * discovered list, the chat list and the notification counter are fields shared by these
 * callbacks, and clearDefaults ends the session when the switch goes off, the peer disconnects, or
 * the activity is destroyed.
 */
package pk.org.fentaro.autoattendance;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChatStudentSide extends AppCompatActivity {

    /**
     * Discovery only reports advertisers that use this same service id string, so it has to equal
     * the id the advertising side passes to Nearby.
     */
    public static final String SERVICE_ID_CHAT = "Service";
    /**
     * Endpoint picked in the discovery dialog, stored only after requestConnection succeeds; chat
     * messages are sent to it and clearDefaults disconnects from it when it is set and not blank.
     */
    private String toEndPoint;
    /**
     * Discovery dialog, built anew on each showDialog call; the discovery failure listener and the
     * dialog's own buttons dismiss it.
     */
    Dialog dialog;
    String myName, myId;
    /**
     * Chat history shown by chatTeacherSideAdapter; each entry's boolean is true for the student's
     * own messages and false for received ones.
     */
    List<ChatTeacherSideModel> chatTeacherSideModelList;
    /**
     * Advertisers found during discovery. The same list object is handed to the DialogAdapter
     * built in showDialog, so additions in onEndpointFound show up in the dialog after
     * notifyDataSetChanged.
     */
    List<DialogModel> dialogModelList;
    ChatTeacherSideAdapter chatTeacherSideAdapter; // also for student
    DialogAdapter dialogAdapter;
    RecyclerView recyclerView;
    /**
     * Action-bar switch, assigned only in onCreateOptionsMenu; the callbacks that call setChecked
     * on it rely on the menu having been created first.
     */
    SwitchCompat switchCompat;

    ImageButton imageButtonChatStudentSideSendMessage;
    EditText editTextChatStudentSideSendMessage;
    TextView textViewChatStudentSideConnectionStatus;
    ImageView imageViewAttachment;

    /**
     * Matched in onActivityResult to pick out the document picker's result from other activity
     * results.
     */
    private static final int READ_REQUEST_CODE = 1;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage and location
     * request.
     */
    public static final int REQUEST_CODE_CRITICAL_PERMISSIONS_CHAT = 1001;

    /**
     * File payload and its header, both built in onActivityResult and sent only when the user
     * confirms with Send.
     */
    Payload filePayload;
    Payload filenameBytesPayload;
    /**
     * Endpoint id recorded when a connection is initiated; the file send dialog addresses this id
     * rather than toEndPoint.
     */
    String endPointId;

    // Notification id, incremented for every received file
    int counter = 1;

    /**
     * Created when a file header arrives; onDisconnected checks it for null because no header may
     * have arrived before the link drops.
     */
    NotificationManagerCompat notificationManagerCompatForDownloadingFile;


    /**
     * Handles every incoming payload. A byte payload is either a file header, whose fields are
     * kept in the members below until the file completes, or a chat message. A file payload only
     * records where its data is stored; the rename to the real name happens in
     * onPayloadTransferUpdate once a transfer reports success.
     */
    PayloadCallback payloadCallback = new PayloadCallback() {
        // Temporary path of the incoming file; only its parent folder is used later.
        Uri uri;
        String realFileName, fileSize, teacherName, studentId;
        Payload receivedFilePayload;
        @Override
        public void onPayloadReceived(@NonNull String endpointId, @NonNull Payload payload) {
            if (payload.getType() == Payload.Type.BYTES) {
                String[] split = new String(payload.asBytes(), StandardCharsets.UTF_8).split("@", 5);
                // Any payload whose text before the first '@' is not exactly "file" is treated as
                // a chat message.
                if (split[0].equals("file")) {
                    teacherName = split[1];
                    studentId = split[2];
                    // Kept as text and parsed only when a transfer succeeds, to compare against
                    // the arrived file length.
                    fileSize = split[3];
                    // Progress notification while the file is being received
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ChatStudentSide.this, "2")
                            .setContentTitle("Receiving from " + teacherName)
                            .setSmallIcon(R.drawable.only_cas_min).setAutoCancel(true)
                            .setProgress(0, 0, true);
                    notificationManagerCompatForDownloadingFile = NotificationManagerCompat.from(ChatStudentSide.this);
                    // Notification channels exist from Android O onward; below that
                    // NotificationCompat ignores the channel id "2" given to the builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel("2", "File Received Progress", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManagerCompatForDownloadingFile.createNotificationChannel(notificationChannel);
                    }
                    // Posted under the current counter value so the completion handler can later
                    // cancel exactly this progress notification.
                    notificationManagerCompatForDownloadingFile.notify(counter, builder.build());
                    Toast.makeText(ChatStudentSide.this, "Start Receiving ", Toast.LENGTH_SHORT).show();
                    // getName keeps only the last path component, so a header name such as
                    // "dir/notes.pdf" becomes "notes.pdf" and the file stays in the receive
                    // folder.
                    realFileName = new File(split[split.length-1]).getName();
                }
                else {
                    String received = new String(payload.asBytes(), StandardCharsets.UTF_8);
                    // Limit 3 keeps every '&' after the second inside the message: "Ali&S1&a&b"
                    // gives name "Ali" and message "a&b", and the id at index 1 is not displayed.
                    String[] messageFields = received.split("&", 3);
                    // A payload with fewer than two '&' separators has no message field and is
                    // dropped silently.
                    if (messageFields.length < 3) return;
                    String name = messageFields[0];
                    String msg = messageFields[2];
                    // Own relayed message: known by its whole "name&id&" prefix, as a name may hold '&'
                    if (!received.startsWith(myName + "&" + myId + "&")) {
                        chatTeacherSideModelList.add(new ChatTeacherSideModel(
                                name, msg, false));
                        chatTeacherSideAdapter.notifyDataSetChanged();
                        // Scroll at the bottom
                        recyclerView.smoothScrollToPosition(chatTeacherSideAdapter.getItemCount() - 1);
                    }
                }
            }
            else if (payload.getType() == Payload.Type.FILE) {
                // Saved so the transfer update can find the file; the header must have arrived
                // first, since realFileName and fileSize come only from it.
                receivedFilePayload = payload;
                // requireNonNull throws if the payload carries no Java file, so that case fails
                // here rather than at rename time.
                uri = Uri.parse(Objects.requireNonNull(Objects.requireNonNull(payload.asFile()).asJavaFile()).getPath());
            }
        }

        @Override
        public void onPayloadTransferUpdate(@NonNull String endpointId, @NonNull PayloadTransferUpdate payloadTransferUpdate) {
            // Only finished transfers are acted on; in-progress and failed updates fall through
            // without any effect.
            if (payloadTransferUpdate.getStatus() == PayloadTransferUpdate.Status.SUCCESS) {

                // Updates are not matched to a payload id here, so this null check is what skips
                // success updates that arrive before any file payload in this callback's lifetime.
                if (receivedFilePayload != null) {
                    File from = Objects.requireNonNull(receivedFilePayload.asFile()).asJavaFile();
                    // Parent of the temporary file plus a separator: "/x/Nearby/123" gives
                    // "/x/Nearby/", so the renamed file becomes "/x/Nearby/notes.pdf".
                    String folderPath = new File(String.valueOf(uri)).getParent() + File.separator;
                    File to = new File(folderPath + realFileName);
                    // Only rename once the whole file has arrived
                    if (Objects.requireNonNull(from).length() == Long.parseLong(fileSize)) {
                        // renameTo reports failure by returning false rather than throwing, which
                        // leads to the error branch below.
                        if (from.renameTo(to)) {
                            Toast.makeText(ChatStudentSide.this, "File Received ", Toast.LENGTH_LONG).show();
                            // Notification that opens the received file
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setDataAndType(FileProvider.getUriForFile(ChatStudentSide.this,
                                        "pk.org.fentaro.autoattendance", to), getMimeType(folderPath + realFileName));
                            } else {
                                // Below N the plain path is passed with a wildcard type, leaving
                                // the choice of viewer to the system.
                                intent.setDataAndType(Uri.parse(folderPath + realFileName), "*/*");
                            }
                            // Lets the app that opens the intent read the FileProvider URI it was
                            // given.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Using counter as the request code together with FLAG_CANCEL_CURRENT
                            // gives each received file its own PendingIntent; FLAG_IMMUTABLE is
                            // required for PendingIntents on recent Android versions.
                            PendingIntent pendingIntent = PendingIntent.getActivity(ChatStudentSide.this, counter,
                                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            // Removes the progress notification that was posted under the same id
                            // when the header arrived.
                            notificationManagerCompatForDownloadingFile.cancel(counter);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(ChatStudentSide.this, "1")
                                    .setContentTitle("File received")
                                    .setContentText("File received successfully from " + teacherName)
                                    .setContentIntent(pendingIntent)
                                    .setSmallIcon(R.drawable.only_cas_min).setAutoCancel(true);
                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ChatStudentSide.this);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel notificationChannel = new NotificationChannel("1", "File Received", NotificationManager.IMPORTANCE_DEFAULT);
                                notificationManagerCompat.createNotificationChannel(notificationChannel);
                            }
                            // Posts under the current id and then advances counter, so the first
                            // file uses id 1 for both notifications and the next file uses id 2.
                            notificationManagerCompat.notify(counter++, builder.build());
                        }
                        else {
                            // Removes the progress notification even though the rename failed,
                            // leaving the file under its temporary name.
                            notificationManagerCompatForDownloadingFile.cancel(counter);
                            Toast.makeText(ChatStudentSide.this, "There is some error in file receiving!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };

    /**
     * Derives a MIME type from the extension of a path: ".../notes.pdf" gives "pdf" and then
     * "application/pdf"; the result is null when the platform map does not know the extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Callbacks passed to requestConnection; they track the link to the chosen teacher and update
     * the status bar.
     */
    ConnectionLifecycleCallback connectionLifecycleCallback = new ConnectionLifecycleCallback() {
        @Override
        public void onConnectionInitiated(@NonNull String endpointId, @NonNull ConnectionInfo connectionInfo) {
            endPointId = endpointId;
            // Accepts every initiated connection without asking and routes its payloads to
            // payloadCallback; the link completes only if the other side accepts too, which
            // onConnectionResult reports.
            Nearby.getConnectionsClient(ChatStudentSide.this).acceptConnection(endpointId, payloadCallback);
        }

        @Override
        public void onConnectionResult(@NonNull String endpointId, @NonNull ConnectionResolution connectionResolution) {
            // Status codes other than the three handled below leave the status bar unchanged.
            switch (connectionResolution.getStatus().getStatusCode()) {
                case ConnectionsStatusCodes.STATUS_OK:
                    textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.light_green));
                    textViewChatStudentSideConnectionStatus.setText(getString(R.string.connected));
                    // The discovered list is not needed once connected and is emptied so a later
                    // discovery starts fresh.
                    dialogModelList.clear();
                    break;
                case ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED:
                    textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.black));
                    textViewChatStudentSideConnectionStatus.setText(getString(R.string.rejected));
                    dialogModelList.clear();
                    // Not cancelable, so the only way out of this dialog is Understood, which
                    // returns to StudentMain.
                    AlertDialog alertDialog = new AlertDialog
                            .Builder(ChatStudentSide.this)
                            .setCancelable(false).setTitle("Connection Request Rejected!")
                            .setMessage("Your connection is rejected by the advertiser due to one of the following reasons:\n\n 1: not registered to advertiser\n 2: you are using duplicate ID\n 3: you are not a member of current group\n 4: advertiser gone away")
                            .setPositiveButton("Understood", (dialog, which) -> {
                                // Bring back the user to StudentMain
                                startActivity(new Intent(ChatStudentSide.this, StudentMain.class));
                                // Finish this activity
                                finish();
                                // Dismiss the alert dialog
                                dialog.dismiss();
                            }).create();
                    alertDialog.show();
                    break;
                case ConnectionsStatusCodes.STATUS_ERROR:
                    textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.black));
                    textViewChatStudentSideConnectionStatus.setText(getString(R.string.error));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDisconnected(@NonNull String endpointId) {
            // Stops discovery and advertising, empties the discovered list, and disconnects from
            // toEndPoint if it is set.
            clearDefaults();
            textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.red));
            textViewChatStudentSideConnectionStatus.setText(getString(R.string.disconnected));
            // Unchecking fires the switch listener, which runs clearDefaults and sets the
            // disconnected status again; if the switch is already off, no change event fires.
            switchCompat.setChecked(false);
            // Remove a pending download progress notification
            if (notificationManagerCompatForDownloadingFile != null) {
                notificationManagerCompatForDownloadingFile.cancel(counter);
            }
        }
    };

    EndpointDiscoveryCallback endpointDiscoveryCallback = new EndpointDiscoveryCallback() {
        @Override
        public void onEndpointFound(@NonNull String endpointId, @NonNull DiscoveredEndpointInfo discoveredEndpointInfo) {
            // Relies on dialogAdapter existing, which startDiscovery ensures by calling showDialog
            // before discovery starts.
            dialogModelList.add(new DialogModel(endpointId, discoveredEndpointInfo.getEndpointName()));
            dialogAdapter.notifyDataSetChanged();
        }

        @Override
        public void onEndpointLost(@NonNull String endpointId) {
            Toast.makeText(ChatStudentSide.this, "Previously discovered endpoint gone away", Toast.LENGTH_LONG).show();
            // A teacher gone away can't be picked, nor listed twice when found again
            for (int i = dialogModelList.size() - 1; i >= 0; i--) {
                if (dialogModelList.get(i).getAdvertiserId().equals(endpointId)) dialogModelList.remove(i);
            }
            dialogAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_teacher_side, menu);
        // Reuses the teacher-side menu resource; the switch is the action view of its switch item.
        switchCompat = (SwitchCompat) menu.findItem(R.id.menu_switch_chat_teacher_side)
                .getActionView();
        switchCompat.setPadding(0,0,50,0);
        // Turning the switch on starts the permission, location and discovery chain; turning it
        // off, by the user or by setChecked(false) elsewhere, ends the session and marks the
        // status as disconnected.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                getCriticalPermissions();
            } else {
                // Stop discovery/advertising and clear all
                clearDefaults();
                textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.red));
                textViewChatStudentSideConnectionStatus.setText(getString(R.string.disconnected));
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_student_side);

        // Masks out the night-mode bits; a value that is neither yes nor no leaves the action bar
        // colour unchanged.
        int nightModeFlags = getBaseContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.chat_background_dark)));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_case)));
                break;
        }

        editTextChatStudentSideSendMessage = findViewById(R.id.chat_student_side_send_message_edit_text);
        textViewChatStudentSideConnectionStatus = findViewById(R.id.chat_student_side_connection_status_text_view);
        recyclerView = findViewById(R.id.chat_student_side_recycler_view);
        imageButtonChatStudentSideSendMessage = findViewById(R.id.chat_student_side_send_message_image_button);
        imageViewAttachment = findViewById(R.id.chat_student_side_image_view_attachment);

        // Rotate the attachment icon
        imageViewAttachment.setRotation(-135);

        chatTeacherSideModelList = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(linearLayoutManager);
        chatTeacherSideAdapter = new ChatTeacherSideAdapter(chatTeacherSideModelList);
        recyclerView.setAdapter(chatTeacherSideAdapter);
        // The list's own size doesn't change with its content, letting RecyclerView skip a full
        // relayout when items are added.
        recyclerView.setHasFixedSize(true);


        dialogModelList = new ArrayList<>();
        textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.red));
        textViewChatStudentSideConnectionStatus.setText(getString(R.string.disconnected));
        // Name and id come from shared preferences, with fixed defaults when unset; both prefix
        // every sent message and the file header.
        myName = getSharedPreferences("SharedPreferencesFileNameKey", Context.MODE_PRIVATE).
                getString("StudentNameKey", "Anonymous Name");
        myId = getSharedPreferences("SharedPreferencesFileNameKey", Context.MODE_PRIVATE)
                .getString("StudentIdKey", "Anonymous ID");

        imageButtonChatStudentSideSendMessage.setOnClickListener(v -> {
            // A message made only of spaces is not sent, since "   " trims to ""; otherwise the
            // text is sent exactly as typed.
            if (!editTextChatStudentSideSendMessage.getText().toString().trim()
                    .replaceAll(" ", "").isEmpty()) {
                String msg = editTextChatStudentSideSendMessage.getText().toString();
                // "Ali", "S1" and "hi" give "Ali&S1&hi", the format payloadCallback splits on the
                // receiving side.
                String combined = myName.concat("&").concat(myId).concat("&").concat(msg);
                Payload payload = Payload.fromBytes(combined.getBytes(StandardCharsets.UTF_8));
                // Sent to toEndPoint and added to the local list as the student's own message
                // right away, without waiting for any echo.
                Nearby.getConnectionsClient(ChatStudentSide.this).sendPayload(toEndPoint, payload);
                chatTeacherSideModelList.add(new ChatTeacherSideModel(myName, msg, true));
                chatTeacherSideAdapter.notifyDataSetChanged();
                // Scroll at the bottom
                recyclerView.smoothScrollToPosition(chatTeacherSideAdapter.getItemCount() - 1);
                // Clearing the field fires the TextWatcher, which shows the attachment icon again.
                editTextChatStudentSideSendMessage.setText("");
            }
        });

        editTextChatStudentSideSendMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the attachment icon whenever the field holds text, so a file can only be
                // picked while the message box is empty.
                if (s.length() != 0) {
                    imageViewAttachment.setVisibility(View.GONE);
                } else {
                    imageViewAttachment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imageViewAttachment.setOnClickListener(v -> {
            showImageChooser();
        });

    }

    /**
     * Opens the system document picker for any openable file of any type; the chosen URI comes
     * back in onActivityResult.
     */
    private void showImageChooser() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored.
        if (requestCode == READ_REQUEST_CODE && resultCode == RESULT_OK) {
            // The URI of the selected document is contained in the returned intent.
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
                long size;
                // This first descriptor only reads the file's length for the header and is closed
                // by try-with-resources; on IOException nothing is prepared or sent.
                try (AssetFileDescriptor assetFileDescriptor = getApplicationContext().getContentResolver().openAssetFileDescriptor(uri, "r")) {
                    size = Objects.requireNonNull(assetFileDescriptor).getLength();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // A second descriptor stays open as the data source of the file payload.
                    ParcelFileDescriptor fileDescriptor =
                            getContentResolver().openFileDescriptor(uri, "r");
                    filePayload = Payload.fromFile(fileDescriptor);
                    // Header announcing the file: "file@name@id@size@fileName"
                    filenameBytesPayload =
                            Payload.fromBytes(("file" + "@" + myName + "@" +
                                    myId + "@" + size + "@" +
                                    getFileName(uri)).getBytes(StandardCharsets.UTF_8));
                } catch (FileNotFoundException e) {
                    // If the file cannot be opened, the method returns quietly without asking to
                    // send.
                    return;
                }
                // Nothing is sent until the user confirms; Cancel leaves both prepared payloads
                // unsent.
                new AlertDialog.Builder(ChatStudentSide.this)
                        .setTitle("Send a file")
                        .setMessage("Send " + getFileName(uri) + " to (" + endPointId +
                                ")")
                        .setPositiveButton("Send", (dialogInterface, which) -> {
                            // The header goes out before the file so the receiver has the real
                            // name and expected size before the file's transfer completes.
                            Nearby.getConnectionsClient(ChatStudentSide.this).sendPayload(endPointId, filenameBytesPayload);
                            Nearby.getConnectionsClient(ChatStudentSide.this).sendPayload(endPointId, filePayload);
                            Toast.makeText(ChatStudentSide.this, "File Send...", Toast.LENGTH_SHORT).show();
                            dialogInterface.dismiss();
                        })
                        .setNegativeButton("Cancel", (dialogInterface, which) -> dialogInterface.dismiss())
                        .create()
                        .show();
            }
        }
    }

    /**
     * Returns the provider's display name for a content URI, otherwise the last segment of the URI
     * path.
     */
    public String getFileName(Uri uri) {
        String result = null;
        // Content URIs are asked for their display name through the resolver; a cursor without
        // rows leaves result null.
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        // Fallback for non-content URIs or missing names: "/sdcard/a/notes.txt" cuts after the
        // last '/' and gives "notes.txt".
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    private void startDiscovery() {
        // Discoverer and advertiser must use the same strategy for Nearby to connect them;
        // P2P_STAR lets one advertiser act as hub for many discoverers.
        DiscoveryOptions discoveryOptions = new DiscoveryOptions.Builder().setStrategy(Strategy.P2P_STAR).build();
        textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.orange));
        textViewChatStudentSideConnectionStatus.setText(getString(R.string.discovering));
        // Note: first show dialog and only after than start discovering
        // Show dialog box of discovering nearby endpoints
        showDialog(dialogModelList);
        Nearby.getConnectionsClient(ChatStudentSide.this).startDiscovery(SERVICE_ID_CHAT, endpointDiscoveryCallback, discoveryOptions).addOnSuccessListener(
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unusedResult) {
                        // We're discovering!
                        Toast.makeText(ChatStudentSide.this, "Discovering", Toast.LENGTH_SHORT).show();

                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // We were unable to start discovering.
                                Toast.makeText(ChatStudentSide.this, "Unable to start discovery", Toast.LENGTH_LONG).show();
                                textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.discovery_failed));
                                textViewChatStudentSideConnectionStatus.setText(getString(R.string.discovery_failed));
                                // Closes the discovery dialog after a failed start; the status bar
                                // then shows the discovery-failed state.
                                dialog.dismiss();
                            }
                        });
    }

    /**
     * Both fine location and storage read access must be granted before discovery; when both are
     * held, it goes straight to the location check.
     */
    private void getCriticalPermissions() {
        // Check whether permission is already granted or not
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            getLocationInfo();
        } else {
            // Request for external read storage and fine location permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <
                    Build.VERSION_CODES.P) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_CRITICAL_PERMISSIONS_CHAT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Toast.makeText(this, "Give Permissions", Toast.LENGTH_LONG).show();
                switchCompat.setChecked(false);
                View view = LayoutInflater.from(ChatStudentSide.this).inflate(R.layout.show_permission_request_interface_dialog, null);
                TextView next = view.findViewById(R.id.btnNextInstructionDialog);
                TextView noThanks = view.findViewById(R.id.btnNoThanksInstructionDialog);
                AlertDialog alertDialog = new AlertDialog.Builder(ChatStudentSide.this)
                        .setView(view).create();

                next.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package:" URI with this app's package name opens its own details page in
                    // system settings.
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                    alertDialog.dismiss();
                });

                noThanks.setOnClickListener(v -> {
                    Intent intent = new Intent(this, StudentMain.class);
                    // CLEAR_TOP brings back an existing StudentMain and removes the activities
                    // above it rather than stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                });

                alertDialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For critical permission
        if (requestCode == REQUEST_CODE_CRITICAL_PERMISSIONS_CHAT) {
            // grantResults follow the request order, so index 0 is storage and index 1 is fine
            // location; both must be granted.
            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                    PackageManager.PERMISSION_GRANTED) {
                // Both permissions granted, call getLocationInfo() now
                getLocationInfo();
            } else {
                // At least one permission is denied: ask again, or go back to
                // StudentMain if the user clicks "No Thanks".
                new AlertDialog.Builder(ChatStudentSide.this).setCancelable(false).setMessage("To discover nearby devices, grant the required permissions.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            // OK reruns the whole check, which asks again while a permission is
                            // still missing.
                            getCriticalPermissions();
                            dialog.dismiss();
                        }).setNegativeButton("No Thanks", (dialog, which) -> {
                            Toast.makeText(ChatStudentSide.this, "Permissions not granted", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(ChatStudentSide.this, StudentMain.class));
                            finish();
                            dialog.dismiss();
                        }).create().show();

            }
        }
    }

    // Method for location and it's request
    void getLocationInfo() {
        // From P the LocationManager reports the location switch directly; earlier versions read
        // Secure.LOCATION_MODE, whose default 0 equals LOCATION_MODE_OFF, so an unreadable setting
        // counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (((LocationManager) getSystemService(LOCATION_SERVICE)).isLocationEnabled()) {
                    startDiscovery();
                } else {
                    // Ask the user to turn on location.
                    // OK opens the location settings and finishes this activity.
                    // No Thanks simply disables the switch.
                    new AlertDialog
                            .Builder(ChatStudentSide.this)
                            .setCancelable(false)
                            .setMessage("To discover nearby devices, " +
                                    "turn on device location.")
                            .setPositiveButton("OK", (dialog, which) -> {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                // In this branch OK also finishes the activity after opening
                                // location settings, while the pre-P branch below keeps it open.
                                finish();
                                dialog.dismiss();
                            })
                            .setNegativeButton("No Thanks", (dialog, which) -> {
                                switchCompat.setChecked(false);
                                dialog.dismiss();
                            }).create()
                            .show();
                }

            } catch (Exception e) {
                // Any exception from the location check shows a generic error, and discovery is
                // not started.
                new AlertDialog
                        .Builder(ChatStudentSide.this)
                        .setCancelable(false)
                        .setTitle("Error!")
                        .setMessage("Something went wrong.")
                        .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();
            }
        } else {
            try {
                // Older path: a mode other than off means location is on, so discovery starts at
                // once.
                if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, 0) !=
                        Settings.Secure.LOCATION_MODE_OFF) {
                    // Location enabled, start discovery
                    startDiscovery();
                } else {
                    // Ask the user to turn on location.
                    // OK opens the location settings.
                    // No Thanks simply disables the switch.
                    new AlertDialog
                            .Builder(ChatStudentSide.this)
                            .setCancelable(false)
                            .setMessage("To discover nearby devices, " +
                                    "turn on device location.")
                            .setPositiveButton("OK", (dialog, which) -> {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                dialog.dismiss();
                            })
                            .setNegativeButton("No Thanks", (dialog, which) -> {
                                switchCompat.setChecked(false);
                                dialog.dismiss();
                            }).create()
                            .show();
                }
            } catch (Exception e) {
                new AlertDialog
                        .Builder(ChatStudentSide.this)
                        .setCancelable(false)
                        .setTitle("Error!")
                        .setMessage("Something went wrong.")
                        .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();
            }
        }
    }

    /**
     * Builds a non-cancelable dialog over the given list and stores a new adapter in
     * dialogAdapter, which the discovery callbacks refresh.
     */
    void showDialog(List<DialogModel> dialogModelList) {

        dialog = new Dialog(ChatStudentSide.this);
        dialog.setContentView(R.layout.dialog_recycler_view);
        dialog.setCancelable(false);

        // Local RecyclerView inside the dialog; it shadows the chat list field of the same name.
        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_recyclerview);
        Button button = dialog.findViewById(R.id.dialog_cancel_button);

        // Adapter for recyclerview
        dialogAdapter = new DialogAdapter(dialogModelList);
        recyclerView.setLayoutManager(new LinearLayoutManager(ChatStudentSide.this,
                LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setAdapter(dialogAdapter);
        recyclerView.setHasFixedSize(true);
        // Add dividers between items
        recyclerView.addItemDecoration(new DividerItemDecoration(ChatStudentSide.this, DividerItemDecoration.VERTICAL));

        // Cancel stops discovery and resets the connection status
        button.setOnClickListener(v -> {
            clearDefaults();
            textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.red));
            textViewChatStudentSideConnectionStatus.setText(getString(R.string.disconnected));
            switchCompat.setChecked(false);
            dialog.dismiss();
        });

        // Picking an advertiser stops advertising and discovery and then requests a connection,
        // naming this device by its stored student id, so the advertiser sees the id rather than
        // the name.
        dialogAdapter.onDialogItemClickListener = position -> {
            textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.connecting));
            textViewChatStudentSideConnectionStatus.setText(getString(R.string.connecting_to) +
                    dialogModelList.get(position).getAdvertiserName());
            Nearby.getConnectionsClient(ChatStudentSide.this).stopAdvertising();
            Nearby.getConnectionsClient(ChatStudentSide.this).stopDiscovery();
            Nearby.getConnectionsClient(ChatStudentSide.this).requestConnection(
                    getSharedPreferences("SharedPreferencesFileNameKey", Context.MODE_PRIVATE).
                            getString("StudentIdKey",
                                    "Anonymous ID"),
                    dialogModelList.get(position).getAdvertiserId(),
                    connectionLifecycleCallback).addOnSuccessListener(o -> {
                // toEndPoint is set only when the request is accepted for sending; on failure it
                // keeps its earlier value.
                toEndPoint = dialogModelList.get(position).getAdvertiserId();
            }).addOnFailureListener(e -> {
                textViewChatStudentSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.request_failed));
                textViewChatStudentSideConnectionStatus.setText(getString(R.string.failed_to_connect) +
                        dialogModelList.get(position).getAdvertiserName());
                // Show alert dialog if failed to connect to endpoint
                new AlertDialog
                        .Builder(ChatStudentSide.this)
                        .setCancelable(false)
                        .setTitle("Connection Request Failed")
                        .setMessage("Your device is unable to request for connection to nearby advertiser.")
                        .setPositiveButton("Request Again", (dialog2, which2) -> {
                            // Request Again ends the current state, then reruns the permission,
                            // location and discovery chain, which opens a fresh dialog.
                            clearDefaults();
                            getCriticalPermissions();
                            dialog2.dismiss();
                        })
                        .setNegativeButton("Cancel", (dialog3, which3) -> {
                            startActivity(new Intent(ChatStudentSide.this, StudentMain.class));
                            dialogModelList.clear();
                            finish();
                            dialog3.dismiss();
                        })
                        .create()
                        .show();
            });

            // The dialog closes right after the request is issued, before its outcome is known;
            // the outcome is shown through the status bar and connection callbacks.
            dialog.dismiss();
        };
        dialog.show();
    }

    /**
     * Ends the Nearby session: stops advertising and discovery, empties the discovered list if it
     * exists, and disconnects only when a non-blank target endpoint is known. It runs from several
     * places, including onDisconnected and the switch listener, so it may run more than once per
     * session.
     */
    private void clearDefaults() {
        Nearby.getConnectionsClient(ChatStudentSide.this).stopAdvertising();
        Nearby.getConnectionsClient(ChatStudentSide.this).stopDiscovery();
        if (dialogModelList != null) {
            dialogModelList.clear();
        }

        if (toEndPoint != null && toEndPoint.trim().length() != 0) {
            Nearby.getConnectionsClient(ChatStudentSide.this).disconnectFromEndpoint(toEndPoint);
        }
    }

    @Override
    protected void onDestroy() {
        // Clear defaults
        clearDefaults();
        finish();
        super.onDestroy();
    }
}
