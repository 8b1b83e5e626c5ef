package com.dorrolor.ddbb.entity;

/**
 * 服务器应答(调用方不读取其中字段)
 */
public class ComplainRootEntity {
}
