package com.dorrolor.ddbb.entity;

/**
 * 学员信息(与UserInfoEntity同一结构)
 */
public class UserInfoBean extends UserInfoEntity {
}
