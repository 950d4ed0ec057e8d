package com.nornenix.ebook.app.ui.fragment;

/** The shelf as the only page of the single-tab mode */
public class HomeFragment extends BookShelfFragment {
}
