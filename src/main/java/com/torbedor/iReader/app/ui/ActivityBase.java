package com.torbedor.iReader.app.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's Activities.
 */
public class ActivityBase extends AppCompatActivity {
}
