package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The account screen, which the thanks-for-subscribing screen opens; the account issue gives it
 * its content.
 */
public class UserProfileActivity extends AppCompatActivity {
}
