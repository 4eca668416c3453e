/*
 * Lists the stored courses as chat groups and opens the teacher chat screen for the chosen one.
 * onCreate loads the courses once from CentralDatabase and hands that same list object to
 * ChatGroupSelectionAdapter. The adapter's search rewrites that list in place, so the activity's
 * courseModelList holds exactly the rows on screen. The search view in the options menu drives the
 * filtering and switches between the list, the empty-list message and the no-match message. A row
 * click passes its adapter position back here, where it indexes the shared list to build the
 * intent extras.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

public class ChatGroupSelection extends AppCompatActivity {

    /**
     * Extra keys under which the chosen group's table title and course title are put into the
     * intent that starts ChatTeacherSide.
     */
    public static final String DYNAMIC_TABLE_NAME_CHAT_GROUP_KEY = "DynamicTableNameChatGroupKey";
    public static final String GROUP_TITLE_CHAT_GROUP_KEY = "GroupTitleChatGroupKey";
    TextView textViewChatGroupSelectionNoItemFound, textViewChatGroupSelection;
    RecyclerView recyclerView;
    ChatGroupSelectionAdapter chatGroupSelectionAdapter;
    List<CourseModel> courseModelList;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_auto_attendance_class_selection, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.menu_auto_attendance_class_selection_search_view).getActionView();

        // Expanding the search field clears the action bar title; the close listener below
        // restores it.
        searchView.setOnSearchClickListener(view -> Objects.requireNonNull(getSupportActionBar()).setTitle(""));

        searchView.setOnCloseListener(() -> {
            Objects.requireNonNull(getSupportActionBar()).setTitle("Chat Groups");
            textViewChatGroupSelectionNoItemFound.setVisibility(View.GONE);
            // courseModelList is the list the adapter filters in place, so this checks the rows
            // shown when the search closes, not the full set of stored courses.
            if (courseModelList.isEmpty()) {
                textViewChatGroupSelection.setVisibility(View.VISIBLE);
            }
            // Returning false lets SearchView carry on with its own close handling.
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The adapter filters and refreshes the rows itself; the result is true when at
                // least one title matched.
                boolean isSearchExist = chatGroupSelectionAdapter.searchChatGroup(newText);

                // An empty query counts as a hit, so clearing the search shows the list again.
                if (isSearchExist || newText.length() == 0) {
                    textViewChatGroupSelectionNoItemFound.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    textViewChatGroupSelectionNoItemFound.setVisibility(View.VISIBLE);
                    textViewChatGroupSelection.setVisibility(View.GONE);
                    // The message is the string resource followed by the query in single quotes,
                    // so typing abc ends it with 'abc'.
                    textViewChatGroupSelectionNoItemFound.setText(getResources().getString(R.string.current_enrollment_no_item_found_text_part_one).concat("'").concat(newText).concat("'"));
                }

                // Returning false leaves SearchView's default handling of the text change in
                // place.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_group_selection);

        // Masking uiMode keeps only its night bits; a value that is neither yes nor no leaves the
        // bar background as the theme sets it.
        switch (getBaseContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_app_bar)));
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue_case)));
                break;
        }

        //Views Initialization
        textViewChatGroupSelectionNoItemFound = findViewById(R.id.chat_group_selection_no_item_found_text_view);
        textViewChatGroupSelection = findViewById(R.id.chat_group_selection_text_view);

        recyclerView = findViewById(R.id.chat_group_selection_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Loaded once here; the adapter keeps this same reference and refills it on every search.
        courseModelList = CentralDatabase.getInstance(ChatGroupSelection.this).fetchCourse();
        chatGroupSelectionAdapter = new ChatGroupSelectionAdapter(courseModelList);
        recyclerView.setAdapter(chatGroupSelectionAdapter);
        recyclerView.setHasFixedSize(true);

        // Exactly one of the recycler view and the empty-list text is shown, depending on whether
        // any course was stored.
        textViewChatGroupSelectionNoItemFound.setVisibility(View.GONE);
        if (courseModelList.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            textViewChatGroupSelection.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            textViewChatGroupSelection.setVisibility(View.VISIBLE);
        }

        // The position indexes courseModelList, which the adapter has already filtered, so it
        // picks the course on the clicked row even while a search is active.
        chatGroupSelectionAdapter.onChatGroupClickListener = chatGroupSelectedAdapterPosition -> {

            Intent intent = new Intent(ChatGroupSelection.this, ChatTeacherSide.class);
            intent.putExtra(DYNAMIC_TABLE_NAME_CHAT_GROUP_KEY,courseModelList.get(chatGroupSelectedAdapterPosition).getDynamicStudentTableTitle());
            intent.putExtra(GROUP_TITLE_CHAT_GROUP_KEY,courseModelList.get(chatGroupSelectedAdapterPosition).getCourseTitle());
            startActivity(intent);
        };
    }
}
