// Stand-in for FlycoTabLayout's tab entity (title and icons of a CommonTabLayout tab).
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
