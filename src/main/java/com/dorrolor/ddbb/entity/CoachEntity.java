/*
 * Serializable coach profile from the server: teaching years and fee as ints, distance in metres
 * as a double, rating as a string, certificate and plate numbers, the nested driving school,
 * training-base fields, a list of service features and several picture strings. Only getters
 * exist, so the fields are filled by reflection, as a JSON parser does. Fields the reply omits
 * keep their defaults: null for references and 0 for numbers. DriveSchoolEntity and Feature are
 * Serializable too, so the profile can be stored whole inside UserInfoEntity.
 */
package com.dorrolor.ddbb.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 教练信息
 */
public class CoachEntity implements Serializable {
	private String id;
	private String picture;
	private String realName;
	private int teachingYear;//教龄
	private int price;//学费
	private double distance;//距离(米)
	private String grade;//星级
	private String coachCertificate;//教练证号
	private String licensePlateNumber;//车牌
	private String drivingLicenseType;//培训车型
	private DriveSchoolEntity drivingSchool;
	/**
	 * trainingBase, trainingBaseId and trainingBaseNames are three separate fields, and nothing
	 * here keeps them in step.
	 */
	private String trainingBase;
	private String trainingBaseId;
	private String trainingBaseNames;
	private String address;//招生地址
	private List<Feature> featureDictList;//服务特色
	private String pictureOne;
	private String pictureTwo;
	private String pictureThree;
	private String idPositive;//身份证正面
	private String idNegative;//身份证反面
	private String driverLicensePicuture;
	private String vehicleLicensePicuture;
	private String coachCertificatePicuture;
	/**
	 * Stays 0, which means off, when the reply omits it.
	 */
	private int autoReplyFlag;//自动回复 1开 0关

	public String getId() {
		return id;
	}
	public String getPicture() {
		return picture;
	}
	public String getRealName() {
		return realName;
	}
	public int getTeachingYear() {
		return teachingYear;
	}
	public int getPrice() {
		return price;
	}
	public double getDistance() {
		return distance;
	}
	public String getGrade() {
		return grade;
	}
	public String getCoachCertificate() {
		return coachCertificate;
	}
	public String getLicensePlateNumber() {
		return licensePlateNumber;
	}
	public String getDrivingLicenseType() {
		return drivingLicenseType;
	}
	public DriveSchoolEntity getDrivingSchool() {
		return drivingSchool;
	}
	public String getTrainingBase() {
		return trainingBase;
	}
	public String getTrainingBaseId() {
		return trainingBaseId;
	}
	public String getTrainingBaseNames() {
		return trainingBaseNames;
	}
	public String getAddress() {
		return address;
	}
	public List<Feature> getFeatureDictList() {
		return featureDictList;
	}
	public String getPictureOne() {
		return pictureOne;
	}
	public String getPictureTwo() {
		return pictureTwo;
	}
	public String getPictureThree() {
		return pictureThree;
	}
	public String getIdPositive() {
		return idPositive;
	}
	public String getIdNegative() {
		return idNegative;
	}
	public String getDriverLicensePicuture() {
		return driverLicensePicuture;
	}
	public String getVehicleLicensePicuture() {
		return vehicleLicensePicuture;
	}
	public String getCoachCertificatePicuture() {
		return coachCertificatePicuture;
	}
	public int getAutoReplyFlag() {
		return autoReplyFlag;
	}
}
