package com.pritelor.ageverification

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.R

/**
 * Shown when the age check refused access: the app goes no further.
 */
class AgeVerificationFailedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            setText(R.string.age_verification_failed)
        })
    }
}
