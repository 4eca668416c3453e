/*
 * Start screen whose one button opens ProfileTypeSelection; it keeps no state and passes no
 * extras.
 */
package pk.org.fentaro.autoattendance;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class InitiateRegistration extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initiate_registration);

        Button initiateRegistrationButton = findViewById(R.id.initiate_registration_button);

        // The next screen is pushed on top without flags, so Back from it returns here.
        initiateRegistrationButton.setOnClickListener(v -> startActivity(new Intent(InitiateRegistration.this, ProfileTypeSelection.class)));
    }
}
