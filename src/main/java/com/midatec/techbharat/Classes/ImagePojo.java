package com.midatec.techbharat.Classes;

/**
 * An image of a chat; ChatFirebaseAdapter keeps a list of them.
 */
public class ImagePojo {
}
