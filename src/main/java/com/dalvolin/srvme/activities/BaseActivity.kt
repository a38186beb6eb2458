/*
 * Requests the notification-posting permission whenever an activity extending this class is
 * created. The result callback is empty, so the app behaves the same whether the permission is
 * granted or denied.
 */
package com.dalvolin.srvme.activities

import android.Manifest
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    // Notification Permission
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every onCreate, including when the activity is recreated after a
        // configuration change.
        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
