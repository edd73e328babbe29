package com.server.auditor.ssh.client.iaas.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The cloud servers import screen ("action_aws", "action_do"), opened from the profile's import
 * rows. Its import pages are not in the first commit; it opens and closes with no result.
 */
public class CloudServersActivity extends AppCompatActivity {
}
