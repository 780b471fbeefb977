package com.mivalio.models;

import com.mivalio.models.superCategories.SuperCategoriesData;

/**
 * The stored copy of the super categories that MyApplication caches.
 */
public class SuperCategories extends SuperCategoriesData {
}
