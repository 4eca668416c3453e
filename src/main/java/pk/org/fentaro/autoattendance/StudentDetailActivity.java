/*
 * Shows one student's attendance history. The student name passed in the launching Intent becomes
 * the title, and the rows come from CentralDatabase.getAllStudentDetail using the student id and
 * the enrollment table title, also passed as extras.
 */
package pk.org.fentaro.autoattendance;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StudentDetailActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView tvTitle;
    StudentDetailAdapter studentDetailAdapter;
    ArrayList<StudentDetailModel> studentDetailModelArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);

        recyclerView = findViewById(R.id.student_detail_recycler_view);

        tvTitle = findViewById(R.id.student_detail_text_view_title);

        // These extra keys must match the strings the launching activity used. getStringExtra
        // returns null for a key that was not set.
        tvTitle.setText(getIntent().getStringExtra("CurrentStudentNameKey"));

        // The query needs both the student id and the per-course table title. The list is fetched
        // once and is not refreshed while the activity stays open.
        studentDetailModelArrayList = CentralDatabase.getInstance(this).getAllStudentDetail(getIntent().getStringExtra("CurrentStudentIdKey"), getIntent().getStringExtra("StudentEnrollmentDynamicTableTitleKey"));

        studentDetailAdapter = new StudentDetailAdapter(studentDetailModelArrayList);

        recyclerView.setAdapter(studentDetailAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
