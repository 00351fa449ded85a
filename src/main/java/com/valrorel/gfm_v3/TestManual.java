package com.valrorel.gfm_v3;

import androidx.appcompat.app.AppCompatActivity;

public class TestManual extends AppCompatActivity {
}
