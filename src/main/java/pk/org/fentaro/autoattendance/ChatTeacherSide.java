/*
 * Runs the teacher side of a nearby group chat over Nearby Connections: it advertises as the hub
 * of a star topology, accepts only students listed in the group's attendance table who are not
 * already connected, relays each student's text message to every connected endpoint and shows it
 * locally, and sends or receives files. The action-bar switch starts advertising after a storage
 * permission check, and turning it off tears everything down through clearDefaults. The connection
 * callbacks keep three collections in step: endpoint ids, student ids and a map between them. The
 * endpoint ids are the targets of every send. A received file is tied to its earlier "file@"
 * announcement through shared fields holding the sender name, announced size and file name, so the
 * announcement has to arrive before the file transfer completes.
 */
package pk.org.fentaro.autoattendance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatTeacherSide extends AppCompatActivity {

    EditText editTextChatTeacherSideSendMessage;
    TextView textViewChatTeacherSideConnectionStatus;
    ImageButton imageButtonChatTeacherSideSendMessage;
    ImageView imageViewAttachment;
    RecyclerView recyclerView;
    SwitchCompat switchCompat;
    /**
     * Backing list shared with the adapter; adding to it and calling notifyDataSetChanged is how a
     * message appears on screen.
     */
    List<ChatTeacherSideModel> chatTeacherSideModelList;
    ChatTeacherSideAdapter chatTeacherSideAdapter;
    /**
     * Endpoint ids of accepted, connected students, used as the target list of every sendPayload
     * call; filled in onConnectionResult, pruned in onDisconnected and emptied in clearDefaults.
     */
    List<String> recipientList;
    /**
     * Sender name placed first in every outgoing chat message and file announcement.
     */
    String myName;
    /**
     * Student ids currently connected, checked in onConnectionInitiated so a second connection
     * under the same id is rejected.
     */
    List<String> connectedParticipantsList;
    /**
     * Endpoint id to student id, so onDisconnected can find which student id to drop from
     * connectedParticipantsList.
     */
    HashMap<String, String> connectedParticipantsHashMap;
    /**
     * Teacher's id field in outgoing messages, set in onCreate.
     */
    String myId;

    /**
     * Matches the document picker's result in onActivityResult.
     */
    private static final int READ_REQUEST_CODE =2;
    /**
     * Created on the first file announcement and null until then, which is why onDisconnected
     * checks it before cancelling.
     */
    NotificationManagerCompat notificationManagerCompatForDownloadingFile;
    /**
     * Last endpoint that initiated a connection; only shown in the send-file dialog text.
     */
    String endPointId;
    /**
     * Built in onActivityResult and sent by the dialog's Send button, the announcement before the
     * file.
     */
    Payload filePayload,filenameBytesPayload;
    private static final int REQUEST_CODE_FOR_STORAGE_PERMISSION =101;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_teacher_side,menu);
        MenuItem switchTeacherSide = menu.findItem(R.id.menu_switch_chat_teacher_side);
        switchCompat = (SwitchCompat) switchTeacherSide.getActionView();
        switchCompat.setPadding(0,0, 50,0);
        // Checked starts advertising if storage read permission is already held; on API 23 to 27
        // it asks at runtime and onRequestPermissionsResult continues; on API 28 and above it
        // explains and sends the user to the settings screen instead.
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if(ActivityCompat.checkSelfPermission(ChatTeacherSide.this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                    startAdvertising();
                } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && Build.VERSION.SDK_INT<Build.VERSION_CODES.P) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_FOR_STORAGE_PERMISSION);
                    Toast.makeText(ChatTeacherSide.this,"Permission is not granted for file sharing",Toast.LENGTH_SHORT).show();
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    // Storage permission has to be granted manually from the app settings screen
                    Toast.makeText(ChatTeacherSide.this,"Give Storage Permissions",Toast.LENGTH_LONG).show();
                    // Unchecking fires this listener again with false, so clearDefaults runs and
                    // the status shows offline.
                    switchCompat.setChecked(false);
                    View view = LayoutInflater.from(ChatTeacherSide.this).inflate(R.layout.show_permission_request_interface_dialog, null);
                    TextView txtNext = view.findViewById(R.id.btnNextInstructionDialog);
                    TextView txtNoThanks = view.findViewById(R.id.btnNoThanksInstructionDialog);

                    AlertDialog dialog = new AlertDialog.Builder(ChatTeacherSide.this).setView(view).create();

                    txtNext.setOnClickListener(v -> {
                        // The "package:" URI opens this app's own details page in system settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                                dialog.dismiss();
                    });
                    txtNoThanks.setOnClickListener(v -> {
                        // Declining returns to group selection, clearing activities above it, and
                        // closes this chat.
                        Intent intent = new Intent(ChatTeacherSide.this, ChatGroupSelection.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                    });

                    dialog.show();
                }
            } else {
                // Turning the switch off stops all Nearby activity and drops the connected lists
                // before showing the red offline status.
                clearDefaults();
                textViewChatTeacherSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.red));
                textViewChatTeacherSideConnectionStatus.setText(getString(R.string.offline));
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_teacher_side);
        // Only the night-mode bits of uiMode pick the action bar colour; an undefined mode matches
        // neither case and keeps the theme default.
        int nightModeFlags =
                this.getBaseContext().getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.chat_background_dark)));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_case)));
        }
        recipientList=new ArrayList<>();
        chatTeacherSideModelList=new ArrayList<>();
        connectedParticipantsList=new ArrayList<>();
        connectedParticipantsHashMap=new HashMap<>();
        Objects.requireNonNull(getSupportActionBar()).setTitle(getIntent().getStringExtra("GroupTitleChatGroupKey"));
        editTextChatTeacherSideSendMessage=findViewById(R.id.chat_teacher_side_send_message_edit_text);
        textViewChatTeacherSideConnectionStatus=findViewById(R.id.chat_teacher_side_connection_status_text_view);
        recyclerView=findViewById(R.id.chat_teacher_side_recycler_view);
        imageButtonChatTeacherSideSendMessage=findViewById(R.id.chat_teacher_side_send_message_image_button);
        imageViewAttachment=findViewById(R.id.chat_teacher_side_image_view_attachment);
        imageViewAttachment.setRotation(-135);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        chatTeacherSideAdapter=new ChatTeacherSideAdapter(chatTeacherSideModelList);
        recyclerView.setAdapter(chatTeacherSideAdapter);
        // Tells the RecyclerView that adapter changes never resize the view itself.
        recyclerView.setHasFixedSize(true);
        textViewChatTeacherSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.red));
        textViewChatTeacherSideConnectionStatus.setText(getString(R.string.offline));
        // Same preferences file and key as startAdvertising, but a different default, so with no
        // stored name the chat name and advertised name differ.
        SharedPreferences sharedPreferences=getSharedPreferences("SharedPreferencesFileNameKey", MODE_PRIVATE);
        myName=sharedPreferences.getString("TeacherNameKey","Anonymous Name");
        myId="%";
        imageButtonChatTeacherSideSendMessage.setOnClickListener(v -> {
            // The emptiness test strips all spaces, so a message of only spaces is ignored, while
            // the text sent keeps its spacing: "  hi " is sent as "  hi ".
            if(!editTextChatTeacherSideSendMessage.getText().toString().trim().replaceAll(" ", "").isEmpty()){
                String sendMessage=editTextChatTeacherSideSendMessage.getText().toString();
                // Chat messages are sent as "name&id&message"
                String payloadContent=myName.concat("&").concat(myId).concat("&").concat(sendMessage);
                // The returned task is not observed, so the message is added locally whether or
                // not any endpoint received it, including when recipientList is empty.
                Nearby.getConnectionsClient(this).sendPayload(recipientList, Payload.fromBytes(payloadContent.getBytes(UTF_8)));
                // true marks a message sent from here; messages from students are added with false
                // in onPayloadReceived.
                chatTeacherSideModelList.add(new ChatTeacherSideModel(myName, sendMessage,true));
                editTextChatTeacherSideSendMessage.setText("");
                chatTeacherSideAdapter.notifyDataSetChanged();
                // After the add the count is at least 1, so the last index is valid.
                recyclerView.smoothScrollToPosition(chatTeacherSideAdapter.getItemCount()-1);
            }
        });
        editTextChatTeacherSideSendMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The attachment icon is hidden while any text is typed, so a file can only be
                // picked with an empty input box.
                if(s.length()!=0) {
                    imageViewAttachment.setVisibility(View.GONE);
                } else {
                    imageViewAttachment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imageViewAttachment.setOnClickListener(v -> showImageChooser());
    }



    /**
     * Opens the system document picker for any MIME type, limited to openable items; the chosen
     * URI comes back to onActivityResult under READ_REQUEST_CODE.
     */
    private void showImageChooser() {
        Intent intent=new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent,READ_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without data.
        if(requestCode==READ_REQUEST_CODE && resultCode==RESULT_OK && data!=null)
        {
            final Uri uri = data.getData();
            long fileSize;
            // The size comes from a separate descriptor that try-with-resources closes; on
            // IOException nothing is sent.
            try (AssetFileDescriptor fileDescriptor =
                        getApplicationContext().getContentResolver().openAssetFileDescriptor(uri , "r")) {
                fileSize = Objects.requireNonNull(fileDescriptor).getLength();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            try {
                // Payload.fromFile needs a ParcelFileDescriptor, so a second descriptor is opened
                // for the transfer itself; if it cannot be opened the pick is dropped.
                filePayload = Payload.fromFile(getContentResolver().openFileDescriptor(uri , "r"));
            } catch (FileNotFoundException e) {
                Log.e("MyApp", "File not found", e);
                return;
            }
            String filename = getFileName(uri);
            // File announcement: "file@name@id@size@filename", sent ahead of the file itself
            String filenameMessage = "file@"+myName+"@"+myId+"@"+fileSize+"@"+filename;
            filenameBytesPayload = Payload.fromBytes(filenameMessage.getBytes(UTF_8));
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Send a file")
                    .setMessage("Send " + getFileName(uri) + " to (" + endPointId + ")")
                    .setPositiveButton("Send", (DialogInterface dialog, int which) -> {
                        // The announcement goes first so a receiver has the name and size before
                        // the file payload arrives; both go to every recipient.
                        Nearby.getConnectionsClient(ChatTeacherSide.this).sendPayload(recipientList, filenameBytesPayload);
                        Nearby.getConnectionsClient(ChatTeacherSide.this).sendPayload(recipientList, filePayload);
                        Toast.makeText(ChatTeacherSide.this, "File Send...", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    })
                    .setNegativeButton("Cancel", (DialogInterface dialog, int which) -> dialog.dismiss())
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Returns the provider's display name for content URIs, otherwise the text after the last
     * slash of the path: "/storage/docs/a.txt" gives "a.txt" and a path with no slash is returned
     * whole. A URI without a scheme makes requireNonNull throw. The lint suppression covers
     * getColumnIndex returning a possible -1.
     */
    @SuppressLint("Range")
    public String getFileName(final Uri uri) {
        String result = null;
        if (Objects.requireNonNull(uri.getScheme()).equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                // A null cursor or one with no rows leaves result null, so the path fallback below
                // is used.
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = Objects.requireNonNull(result).lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Maps a name's extension to a MIME type, for example "report.pdf" gives "pdf" and then
     * "application/pdf"; returns null when no type is known for the extension.
     */
    public static String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for the storage request starts advertising; a denial or an empty result,
        // such as a cancelled dialog, unchecks the switch.
        if(requestCode == REQUEST_CODE_FOR_STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            startAdvertising();
            Toast.makeText(ChatTeacherSide.this,"Permission granted for file sharing",Toast.LENGTH_SHORT).show();
        } else {
            switchCompat.setChecked(false);
            Toast.makeText(ChatTeacherSide.this,"you are not able to receive the files",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Notification id shared by a file's progress notification and its completion notification,
     * and the PendingIntent request code; it is incremented only after a successful receive, so
     * the next file gets fresh ids.
     */
    int counter=1;

    private void startAdvertising() {
        // Orange "working" shows until advertising succeeds; on failure only a toast appears and
        // the orange status remains.
        textViewChatTeacherSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.orange));
        textViewChatTeacherSideConnectionStatus.setText(getString(R.string.working));
        // P2P_STAR lets this device be the hub that many students connect to; students must
        // discover with the same "Service" id.
        AdvertisingOptions advertisingOptions = new AdvertisingOptions.Builder().setStrategy(Strategy.P2P_STAR).build();
        SharedPreferences sharedPreferences=getSharedPreferences("SharedPreferencesFileNameKey", MODE_PRIVATE);
        Nearby.getConnectionsClient(this)
                .startAdvertising(
                        sharedPreferences.getString("TeacherNameKey","Anonymous Teacher"),
                        "Service",
                        connectionLifecycleCallback,
                        advertisingOptions)
                .addOnSuccessListener((Void unused) -> {
                    Toast.makeText(ChatTeacherSide.this, "Advertising", Toast.LENGTH_LONG).show();
                    textViewChatTeacherSideConnectionStatus.setBackgroundColor(getResources().getColor(R.color.light_green));
                    textViewChatTeacherSideConnectionStatus.setText(getString(R.string.online));
                })
                .addOnFailureListener(
                        (Exception e) -> Toast.makeText(ChatTeacherSide.this, "Unable to advertise", Toast.LENGTH_LONG).show());
    }

    /**
     * Shared between onPayloadReceived and onPayloadTransferUpdate to carry one incoming file from
     * arrival to rename.
     */
    Payload.File payloadFile;
    File receivedFile;
    Uri uri;
    String studentName,studentId,fileSize,realFileName;
    /**
     * Registered for each accepted connection in onConnectionInitiated.
     */
    PayloadCallback payloadCallback=new PayloadCallback() {
        @Override
        public void onPayloadReceived(@NonNull String endpointId, @NonNull Payload payload) {
            if(payload.getType() == Payload.Type.BYTES){
                String received = new String(payload.asBytes(), UTF_8);
                String[] split = received.split("@", 5);
                if (split[0].equals("file")) {
                    studentName=split[1];
                    studentId=split[2];
                    fileSize=split[3];
                    // Indeterminate progress notification on channel "2" under id counter,
                    // replaced once the file is complete.
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(ChatTeacherSide.this,"2")
                            .setContentTitle("Receiving from "+studentName)
                            .setSmallIcon(R.drawable.only_cas_min)
                            .setAutoCancel(true)
                            .setProgress(0,0,true);
                    notificationManagerCompatForDownloadingFile=NotificationManagerCompat.from(ChatTeacherSide.this);
                    // Channels exist from API 26; creating one with an existing id does not add a
                    // duplicate.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel("2","File Received Progress",NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManagerCompatForDownloadingFile.createNotificationChannel(notificationChannel);
                    }
                    notificationManagerCompatForDownloadingFile.notify(counter,builder.build());
                    Toast.makeText(ChatTeacherSide.this,"Start Receiving ",Toast.LENGTH_SHORT).show();
                    // getName keeps only the last path part, so "docs/a.pdf" becomes "a.pdf" and
                    // the rename stays in the received file's folder.
                    realFileName = new File(split[split.length-1]).getName();
                } else {
                    // Relay the student's message to every connected participant
                    Nearby.getConnectionsClient(ChatTeacherSide.this).sendPayload(recipientList, Payload.fromBytes(received.getBytes(UTF_8)));
                    // The limit of 3 keeps any '&' in the body: "S&12&a & b" shows "a & b" from
                    // "S". A message with fewer fields has already been relayed but is not shown
                    // here.
                    String[] messageFields = received.split("&",3);
                    if (messageFields.length < 3) return;
                    String studentNameFromPayload = messageFields[0];
                    String message = messageFields[2];
                    chatTeacherSideModelList.add(new ChatTeacherSideModel(studentNameFromPayload, message,false));
                    chatTeacherSideAdapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(chatTeacherSideAdapter.getItemCount()-1);
                }
            } else if(payload.getType() == Payload.Type.FILE){
                // Kept for onPayloadTransferUpdate, because the file's bytes are only complete
                // once a SUCCESS update arrives; uri records where Nearby stored it.
                receivedFilePayload = payload;
                payloadFile = Objects.requireNonNull(payload.asFile());
                receivedFile = Objects.requireNonNull(payloadFile.asJavaFile());
                uri=Uri.parse(receivedFile.getPath());
            }
        }
        // Null until the first file payload arrives, which stops the rename logic from running on
        // text-only traffic.
        Payload receivedFilePayload;
        @Override
        public void onPayloadTransferUpdate(@NonNull String endpointId, @NonNull PayloadTransferUpdate payloadTransferUpdate) {
            // Any SUCCESS update checks the most recent file payload held; the size comparison
            // below decides whether the rename happens.
            if(payloadTransferUpdate.getStatus()==PayloadTransferUpdate.Status.SUCCESS){
                if(receivedFilePayload!=null){
                    payloadFile = Objects.requireNonNull(receivedFilePayload.asFile());
                    receivedFile = Objects.requireNonNull(payloadFile.asJavaFile());
                    // Rename the received file, in its own folder, to the name announced by the sender
                    String folderPath = new File(String.valueOf(uri)).getParent() + File.separator;
                    File file=new File(folderPath+ realFileName);
                    // Parses the announced size string; for example, an announcement of "2048" and
                    // a 2048-byte file proceed to the rename, and any other length does nothing on
                    // this update.
                    if(receivedFile.length()==Long.parseLong(fileSize)) {
                        // renameTo returns false on failure, which leads to cancelling the
                        // progress notification and an error toast.
                        if (receivedFile.renameTo(file)){
                            Toast.makeText(ChatTeacherSide.this,"File received ",Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // From API 24, file URIs cannot be handed to other apps, so a
                            // FileProvider content URI is used; its authority string has to match
                            // the provider declared for this app.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                intent.setDataAndType(FileProvider.getUriForFile(ChatTeacherSide.this,"pk.org.fentaro.autoattendance",file), ChatTeacherSide.getMimeType(folderPath+ realFileName));
                            }
                            else
                                intent.setDataAndType(Uri.parse(folderPath+ realFileName),"*/*");
                            // Lets the viewer app read the content URI it is given.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same
                            // request code, and FLAG_IMMUTABLE is required for apps targeting API
                            // 31 and above.
                            final PendingIntent pendingIntent = PendingIntent.getActivity(ChatTeacherSide.this,counter,intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            // The progress notification is removed before the completion
                            // notification on channel "1" is posted under the same id.
                            notificationManagerCompatForDownloadingFile.cancel(counter);
                            NotificationCompat.Builder builderForShowingFileReceived = new NotificationCompat.Builder(ChatTeacherSide.this,"1")
                                    .setContentTitle("File received").setContentText("File received successfully from "+studentName)
                                    .setContentIntent(pendingIntent).setAutoCancel(true)
                                    .setSmallIcon(R.drawable.only_cas_min);
                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ChatTeacherSide.this);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel channel=new NotificationChannel("1","File Received", NotificationManager.IMPORTANCE_DEFAULT);
                                notificationManagerCompat.createNotificationChannel(channel);
                            }
                            // The post-increment posts under the current id and moves counter on
                            // for the next file.
                            notificationManagerCompat.notify(counter++,builderForShowingFileReceived.build());
                        } else {
                            notificationManagerCompatForDownloadingFile.cancel(counter);
                            Toast.makeText(ChatTeacherSide.this,"There is some error in file receiving!",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };
    /**
     * Passed to startAdvertising; decides which incoming students are accepted and keeps the
     * connected collections in step.
     */
    ConnectionLifecycleCallback connectionLifecycleCallback=new ConnectionLifecycleCallback() {
        // Details of the last enrolled student matched in onConnectionInitiated.
        String connectedStudentName,connectedStudentId;
        // The student id that each endpoint asked as, until its connection result arrives
        final HashMap<String, String> initiatedStudentIds = new HashMap<>();
        @Override
        public void onConnectionInitiated(@NonNull String endPointId, @NonNull ConnectionInfo connectionInfo) {
            // Updates the outer field used in the send-file dialog text.
            ChatTeacherSide.this.endPointId=endPointId;
            // The endpoint name a student connects with is treated as its student id and compared
            // against the attendance table.
            String incomingStudentId = connectionInfo.getEndpointName();
            initiatedStudentIds.put(endPointId, incomingStudentId);
            // Accept only students of this group who are not connected yet
            CentralDatabase centralDatabase = CentralDatabase.getInstance(ChatTeacherSide.this);
            String dynamicTableNameChatGroupKey = getIntent().getStringExtra("DynamicTableNameChatGroupKey");
            // Fetches the students of the group table named in the intent, then scans them
            // linearly for the incoming id.
            List<AttendanceModel> attendanceModelList = centralDatabase.fetchAttendanceList(dynamicTableNameChatGroupKey);
            boolean isEnrolled=false;
            for(AttendanceModel attendanceModel:attendanceModelList){
                if(attendanceModel.getStudentId().equals(incomingStudentId)) {
                    connectedStudentName = attendanceModel.getStudentName();
                    connectedStudentId = attendanceModel.getStudentId();
                    isEnrolled=true;
                    break;
                }
            }
            if(isEnrolled && !connectedParticipantsList.contains(incomingStudentId))
                Nearby.getConnectionsClient(ChatTeacherSide.this).acceptConnection(endPointId,payloadCallback);
            else
                Nearby.getConnectionsClient(ChatTeacherSide.this).rejectConnection(endPointId);
        }
        @Override
        public void onConnectionResult(@NonNull String endpointId, @NonNull ConnectionResolution connectionResolution) {
            // Removes the pending entry whatever the outcome, so a failed attempt leaves nothing
            // behind.
            String incomingStudentId = initiatedStudentIds.remove(endpointId);
            if(connectionResolution.getStatus().getStatusCode()== ConnectionsStatusCodes.STATUS_OK){
                // All three collections are updated together so later removal by endpoint id stays
                // consistent.
                recipientList.add(endpointId);
                connectedParticipantsList.add(incomingStudentId);
                connectedParticipantsHashMap.put(endpointId,incomingStudentId);
            }
        }

        @Override
        public void onDisconnected(@NonNull String endpointId) {
            recipientList.remove(endpointId);
            // The map lookup must happen before the map entry is removed below, or the student id
            // to drop would be lost; remove(Object) drops the first matching id.
            connectedParticipantsList.remove(connectedParticipantsHashMap.get(endpointId));
            connectedParticipantsHashMap.remove(endpointId);
            Nearby.getConnectionsClient(ChatTeacherSide.this).disconnectFromEndpoint(endpointId);
            // The notifier exists only after a file announcement; the current progress
            // notification is cleared because that transfer cannot complete.
            if(notificationManagerCompatForDownloadingFile!=null)
                notificationManagerCompatForDownloadingFile.cancel(counter);
        }
    };

    /**
     * Stops every connection, advertising and discovery, then empties the three connection
     * collections so a later restart begins with no recipients.
     */
    private void clearDefaults() {
        Nearby.getConnectionsClient(this).stopAllEndpoints();
        Nearby.getConnectionsClient(this).stopAdvertising();
        Nearby.getConnectionsClient(this).stopDiscovery();
        if(recipientList!=null)
            recipientList.clear();
        if(connectedParticipantsList!= null)
            connectedParticipantsList.clear();
        if(connectedParticipantsHashMap!=null)
            connectedParticipantsHashMap.clear();
    }

    /**
     * Tears down Nearby connections and advertising so they do not outlive the chat screen.
     */
    @Override
    protected void onDestroy() {
        clearDefaults();
        finish();
        super.onDestroy();
    }
}
