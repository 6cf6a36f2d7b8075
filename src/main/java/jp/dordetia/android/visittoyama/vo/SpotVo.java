/*
 * Carries every attribute of one spot as plain fields. These cover identifiers, five numbered page
 * slots, prefecture, city, category and genre codes, free-text details such as phone, hours,
 * prices and parking, coordinates, four photo names, and distance and dynamic-category display
 * data. Each getter returns only what its setter stored. No field is computed from another, so
 * values such as distance or dynamicCategoryName must be filled by whoever builds the object.
 * Until set, strings are null, ints 0 and doubles 0.0.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * スポット情報
 */
public class SpotVo {

	/**
	 * no and spotId are separate ints, and nothing keeps them in step; both start at 0.
	 */
	private int no;
	private int spotId;
	/**
	 * Slots 1 to 5 run in parallel across pageNumberN, pageTypeN and pageTypeNameN; slot 3, for
	 * example, is read through getPageNumber3, getPageType3 and getPageTypeName3. They are
	 * separate fields rather than an array, so a loop over slots must call each accessor by name.
	 * Adding a sixth slot needs three new fields and six accessors.
	 */
	private int pageNumber1;
	private int pageNumber2;
	private int pageNumber3;
	private int pageNumber4;
	private int pageNumber5;
	
	private int pageType1;
	private int pageType2;
	private int pageType3;
	private int pageType4;
	private int pageType5;
	
	/**
	 * Names are stored beside the type codes, not looked up from them, so setting pageType2 leaves
	 * pageTypeName2 unchanged.
	 */
	private String pageTypeName1;
	private String pageTypeName2;
	private String pageTypeName3;
	private String pageTypeName4;
	private String pageTypeName5;
	
	/**
	 * pref and prefCode are set independently, so nothing keeps the text and the code in
	 * agreement.
	 */
	private String pref;
	private int prefCode;
	private String city;
	/**
	 * Category and genre codes are raw ints, and this class defines no allowed range for them.
	 */
	private int categoryLarge;
	private int categoryMiddle;
	private int genre;
	private String name;
	private String kana;
	private String localName;
	/**
	 * Phone and information fields are Strings, so any formatting in them passes through
	 * unchanged.
	 */
	private String tel;
	private String telNote;
	private String information;
	private String informationTel;
	private String address;
	private String access;
	/**
	 * Stored as text like the other detail fields, so any units or wording travel as given.
	 */
	private String length;
	private String time;
	private String holiday;
	private String holidayNote;
	/**
	 * Price, credit and parking fields are all Strings, so no numeric parsing happens here, and an
	 * unset value is null rather than 0.
	 */
	private String price;
	private String priceNote;
	private String credit;
	private String parking;
	private String parkingNumber;
	private String parkingPrice;
	private String text;
	/**
	 * Kept as an int, not a boolean, so any value can be stored and callers decide how to test it.
	 */
	private int deleteFlg;
	
	/**
	 * Both coordinates start at 0.0, so an unset position cannot be told apart from a real point
	 * at 0.0, 0.0.
	 */
	private double latitude;
	private double longitude;
	
	/**
	 * Four photo slots with no count field. A caller learns how many are filled only by checking
	 * each getter's result.
	 */
	private String photoName1;
	private String photoName2;
	private String photoName3;
	private String photoName4;
	
	private String catchCopy;
	private String url;
	/**
	 * Field name kept as spelled. Its accessors are getUrlLaguage and setUrlLaguage, so renaming
	 * the field means renaming them and every caller.
	 */
	private String urlLaguage;
	
	/**
	 * No unit is stated here, and the value is not computed from latitude and longitude; it stays
	 * 0 until setDistance is called.
	 */
	private int distance;
	/**
	 * The dynamic category's code, icon name and display name are three independent fields, so
	 * setting the code does not fill the other two.
	 */
	private int dynamicCategoryCode;
	private String dynamicCategoryIconName;
	private String dynamicCategoryName;
	/**
	 * Null until setCouponName is called; this class never fills it from another field.
	 */
	private String couponName;
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public int getSpotId() {
		return spotId;
	}
	public void setSpotId(int spotId) {
		this.spotId = spotId;
	}
	public int getPageNumber1() {
		return pageNumber1;
	}
	public void setPageNumber1(int pageNumber1) {
		this.pageNumber1 = pageNumber1;
	}
	public int getPageNumber2() {
		return pageNumber2;
	}
	public void setPageNumber2(int pageNumber2) {
		this.pageNumber2 = pageNumber2;
	}
	public int getPageNumber3() {
		return pageNumber3;
	}
	public void setPageNumber3(int pageNumber3) {
		this.pageNumber3 = pageNumber3;
	}
	public int getPageNumber4() {
		return pageNumber4;
	}
	public void setPageNumber4(int pageNumber4) {
		this.pageNumber4 = pageNumber4;
	}
	public int getPageNumber5() {
		return pageNumber5;
	}
	public void setPageNumber5(int pageNumber5) {
		this.pageNumber5 = pageNumber5;
	}
	public int getPageType1() {
		return pageType1;
	}
	public void setPageType1(int pageType1) {
		this.pageType1 = pageType1;
	}
	public int getPageType2() {
		return pageType2;
	}
	public void setPageType2(int pageType2) {
		this.pageType2 = pageType2;
	}
	public int getPageType3() {
		return pageType3;
	}
	public void setPageType3(int pageType3) {
		this.pageType3 = pageType3;
	}
	public int getPageType4() {
		return pageType4;
	}
	public void setPageType4(int pageType4) {
		this.pageType4 = pageType4;
	}
	public int getPageType5() {
		return pageType5;
	}
	public void setPageType5(int pageType5) {
		this.pageType5 = pageType5;
	}
	public String getPageTypeName1() {
		return pageTypeName1;
	}
	public void setPageTypeName1(String pageTypeName1) {
		this.pageTypeName1 = pageTypeName1;
	}
	public String getPageTypeName2() {
		return pageTypeName2;
	}
	public void setPageTypeName2(String pageTypeName2) {
		this.pageTypeName2 = pageTypeName2;
	}
	public String getPageTypeName3() {
		return pageTypeName3;
	}
	public void setPageTypeName3(String pageTypeName3) {
		this.pageTypeName3 = pageTypeName3;
	}
	public String getPageTypeName4() {
		return pageTypeName4;
	}
	public void setPageTypeName4(String pageTypeName4) {
		this.pageTypeName4 = pageTypeName4;
	}
	public String getPageTypeName5() {
		return pageTypeName5;
	}
	public void setPageTypeName5(String pageTypeName5) {
		this.pageTypeName5 = pageTypeName5;
	}
	public String getPref() {
		return pref;
	}
	public void setPref(String pref) {
		this.pref = pref;
	}
	public int getPrefCode() {
		return prefCode;
	}
	public void setPrefCode(int prefCode) {
		this.prefCode = prefCode;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getCategoryLarge() {
		return categoryLarge;
	}
	public void setCategoryLarge(int categoryLarge) {
		this.categoryLarge = categoryLarge;
	}
	public int getCategoryMiddle() {
		return categoryMiddle;
	}
	public void setCategoryMiddle(int categoryMiddle) {
		this.categoryMiddle = categoryMiddle;
	}
	public int getGenre() {
		return genre;
	}
	public void setGenre(int genre) {
		this.genre = genre;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getKana() {
		return kana;
	}
	public void setKana(String kana) {
		this.kana = kana;
	}
	public String getLocalName() {
		return localName;
	}
	public void setLocalName(String localName) {
		this.localName = localName;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getTelNote() {
		return telNote;
	}
	public void setTelNote(String telNote) {
		this.telNote = telNote;
	}
	public String getInformation() {
		return information;
	}
	public void setInformation(String information) {
		this.information = information;
	}
	public String getInformationTel() {
		return informationTel;
	}
	public void setInformationTel(String informationTel) {
		this.informationTel = informationTel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAccess() {
		return access;
	}
	public void setAccess(String access) {
		this.access = access;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getHoliday() {
		return holiday;
	}
	public void setHoliday(String holiday) {
		this.holiday = holiday;
	}
	public String getHolidayNote() {
		return holidayNote;
	}
	public void setHolidayNote(String holidayNote) {
		this.holidayNote = holidayNote;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPriceNote() {
		return priceNote;
	}
	public void setPriceNote(String priceNote) {
		this.priceNote = priceNote;
	}
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getParking() {
		return parking;
	}
	public void setParking(String parking) {
		this.parking = parking;
	}
	public String getParkingNumber() {
		return parkingNumber;
	}
	public void setParkingNumber(String parkingNumber) {
		this.parkingNumber = parkingNumber;
	}
	public String getParkingPrice() {
		return parkingPrice;
	}
	public void setParkingPrice(String parkingPrice) {
		this.parkingPrice = parkingPrice;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getDeleteFlg() {
		return deleteFlg;
	}
	public void setDeleteFlg(int deleteFlg) {
		this.deleteFlg = deleteFlg;
	}
	public double getLatitude() {
		return latitude;
	}
	/**
	 * No range check: any double, including NaN or a value past 90, is stored as given.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getPhotoName1() {
		return photoName1;
	}
	public void setPhotoName1(String photoName1) {
		this.photoName1 = photoName1;
	}
	public String getPhotoName2() {
		return photoName2;
	}
	public void setPhotoName2(String photoName2) {
		this.photoName2 = photoName2;
	}
	public String getPhotoName3() {
		return photoName3;
	}
	public void setPhotoName3(String photoName3) {
		this.photoName3 = photoName3;
	}
	public String getPhotoName4() {
		return photoName4;
	}
	public void setPhotoName4(String photoName4) {
		this.photoName4 = photoName4;
	}
	public String getCatchCopy() {
		return catchCopy;
	}
	public void setCatchCopy(String catchCopy) {
		this.catchCopy = catchCopy;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrlLaguage() {
		return urlLaguage;
	}
	public void setUrlLaguage(String urlLaguage) {
		this.urlLaguage = urlLaguage;
	}
	public int getDistance() {
		return distance;
	}
	/**
	 * Negative values are accepted as well; the int is stored without bounds.
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getDynamicCategoryCode() {
		return dynamicCategoryCode;
	}
	public void setDynamicCategoryCode(int dynamicCategoryCode) {
		this.dynamicCategoryCode = dynamicCategoryCode;
	}
	public String getDynamicCategoryIconName() {
		return dynamicCategoryIconName;
	}
	public void setDynamicCategoryIconName(String dynamicCategoryIconName) {
		this.dynamicCategoryIconName = dynamicCategoryIconName;
	}
	public String getDynamicCategoryName() {
		return dynamicCategoryName;
	}
	public void setDynamicCategoryName(String dynamicCategoryName) {
		this.dynamicCategoryName = dynamicCategoryName;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
}
