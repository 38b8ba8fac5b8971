package com.evsabex.ismartandroid2.model;

/**
 * A group of recognised faces named in a doorbell push.
 */
public class FaceGroupModel {
}
