package com.dalvolin.srvme.pojo;

/**
 * Element type of HomeFragment.categoriesArrayList; the list is only ever created, never filled.
 */
public class Categories {
}
