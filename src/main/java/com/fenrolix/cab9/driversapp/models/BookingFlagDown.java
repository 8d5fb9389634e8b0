/*
 * Gson model for a flag-down booking as returned in JSON. Each field is bound to its JSON key
 * through @SerializedName and marked with @Expose, so it is still included when Gson is set to
 * skip fields without @Expose. Nested objects (stops, client, vehicle type, lead passenger,
 * driver, vehicle) map onto their own FlagDown model classes. Fields typed Object take whatever
 * Gson's default handling builds for that JSON value. The class has no logic beyond plain getters
 * and setters, so callers read the deserialized values directly and must allow for null on any of
 * them.
 */
package com.fenrolix.cab9.driversapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills an instance field by field from the JSON object. Any key missing from the payload
 * leaves its field at its initial value, which is null for every field here, since none are
 * primitives.
 */
public class BookingFlagDown {

    @SerializedName("Id")
    @Expose
    private String id;
    @SerializedName("TenantId")
    @Expose
    private String tenantId;
    @SerializedName("LocalId")
    @Expose
    private Integer localId;
    @SerializedName("BookingStatus")
    @Expose
    private String bookingStatus;
    @SerializedName("BookedDateTime")
    @Expose
    private String bookedDateTime;
    /**
     * The explicit null changes nothing over the default. If "BookingStops" is absent, or is JSON
     * null, the list stays null rather than empty, so callers must check before iterating.
     */
    @SerializedName("BookingStops")
    @Expose
    private List<BookingStopFlagDown> bookingStops = null;
    @SerializedName("ClientId")
    @Expose
    private String clientId;
    /**
     * The nested "Client" object is deserialized into a ClientFlagDown. The plain "ClientId" and
     * "ClientName" keys are read separately, so the three need not agree.
     */
    @SerializedName("Client")
    @Expose
    private ClientFlagDown client;
    @SerializedName("ClientName")
    @Expose
    private String clientName;
    @SerializedName("VehicleTypeId")
    @Expose
    private String vehicleTypeId;
    @SerializedName("VehicleType")
    @Expose
    private VehicleTypeFlagDown vehicleType;
    @SerializedName("VehicleTypeName")
    @Expose
    private String vehicleTypeName;
    /**
     * Pax and bax are boxed Integers so that an absent key can be told apart from zero. For
     * example, {"Pax":2} gives pax 2 and bax null.
     */
    @SerializedName("Pax")
    @Expose
    private Integer pax;
    @SerializedName("Bax")
    @Expose
    private Integer bax;
    /**
     * A Boolean wrapper, so the field is null, not false, when "AsDirected" is missing.
     */
    @SerializedName("AsDirected")
    @Expose
    private Boolean asDirected;
    @SerializedName("LeadPassengerId")
    @Expose
    private String leadPassengerId;
    /**
     * Typed Object, so Gson's default mapping applies. A JSON string gives a String, a number
     * gives a Double (3 becomes 3.0), an object gives a map, and an array gives a list.
     */
    @SerializedName("PassengerNotificationPhone")
    @Expose
    private Object passengerNotificationPhone;
    @SerializedName("LeadPassenger")
    @Expose
    private LeadPassengerFlagDown leadPassenger;
    @SerializedName("FlightInfoId")
    @Expose
    private Object flightInfoId;
    @SerializedName("FlightInfo")
    @Expose
    private Object flightInfo;
    @SerializedName("DriverId")
    @Expose
    private String driverId;
    @SerializedName("Driver")
    @Expose
    private DriverFlagDown driver;
    @SerializedName("DriverAck")
    @Expose
    private Object driverAck;
    @SerializedName("VehicleId")
    @Expose
    private String vehicleId;
    @SerializedName("Vehicle")
    @Expose
    private VehicleFlagDown vehicle;
    @SerializedName("PaymentMethod")
    @Expose
    private String paymentMethod;
    @SerializedName("ImageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("EncodedRoute")
    @Expose
    private Object encodedRoute;
    /**
     * Gson parses any JSON number here as a Double. Both 12 and 12.5 deserialize, as 12.0 and
     * 12.5.
     */
    @SerializedName("EstimatedDistance")
    @Expose
    private Double estimatedDistance;
    @SerializedName("DriverNotes")
    @Expose
    private Object driverNotes;
    /**
     * Cost and commission fields are Object, so a numeric value arrives as a Double. Callers must
     * check the runtime type before doing arithmetic.
     */
    @SerializedName("ActualCost")
    @Expose
    private Object actualCost;
    @SerializedName("DriverCommission")
    @Expose
    private Object driverCommission;
    /**
     * An Integer that stays null when "NextStop" is absent. A JSON value with a fractional part,
     * such as 1.5, makes Gson fail to parse this field.
     */
    @SerializedName("NextStop")
    @Expose
    private Integer nextStop;
    @SerializedName("JobClearDateTime")
    @Expose
    private Object jobClearDateTime;
    @SerializedName("ManualCommission")
    @Expose
    private Object manualCommission;
    @SerializedName("JourneyCommission")
    @Expose
    private Object journeyCommission;
    @SerializedName("InvoiceCost")
    @Expose
    private Object invoiceCost;
    @SerializedName("Coupon")
    @Expose
    private Object coupon;
    /**
     * The "FlagDown" flag is a Boolean wrapper, so it has three states: true, false, or null when
     * the key is missing.
     */
    @SerializedName("FlagDown")
    @Expose
    private Boolean flagDown;


    /**
     * Each accessor returns or replaces the stored field with no validation or conversion. Values
     * therefore come out exactly as Gson or an earlier setter left them.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Integer getLocalId() {
        return localId;
    }

    public void setLocalId(Integer localId) {
        this.localId = localId;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public void setBookedDateTime(String bookedDateTime) {
        this.bookedDateTime = bookedDateTime;
    }

    /**
     * Returns the stored list reference itself. Changes a caller makes to it are visible through
     * this object.
     */
    public List<BookingStopFlagDown> getBookingStops() {
        return bookingStops;
    }

    /**
     * Stores the given reference as is, including null. Later changes to the caller's list show up
     * here.
     */
    public void setBookingStops(List<BookingStopFlagDown> bookingStops) {
        this.bookingStops = bookingStops;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public ClientFlagDown getClient() {
        return client;
    }

    public void setClient(ClientFlagDown client) {
        this.client = client;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(String vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public VehicleTypeFlagDown getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(VehicleTypeFlagDown vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    /**
     * Returns null when "Pax" was absent. Auto-unboxing the result to an int in that case throws
     * NullPointerException.
     */
    public Integer getPax() {
        return pax;
    }

    public void setPax(Integer pax) {
        this.pax = pax;
    }

    public Integer getBax() {
        return bax;
    }

    public void setBax(Integer bax) {
        this.bax = bax;
    }

    public Boolean getAsDirected() {
        return asDirected;
    }

    public void setAsDirected(Boolean asDirected) {
        this.asDirected = asDirected;
    }

    public String getLeadPassengerId() {
        return leadPassengerId;
    }

    public void setLeadPassengerId(String leadPassengerId) {
        this.leadPassengerId = leadPassengerId;
    }

    /**
     * The runtime type depends on the JSON value that was parsed, for example String, Double or a
     * map, so callers should test it with instanceof before casting.
     */
    public Object getPassengerNotificationPhone() {
        return passengerNotificationPhone;
    }

    public void setPassengerNotificationPhone(Object passengerNotificationPhone) {
        this.passengerNotificationPhone = passengerNotificationPhone;
    }

    public LeadPassengerFlagDown getLeadPassenger() {
        return leadPassenger;
    }

    public void setLeadPassenger(LeadPassengerFlagDown leadPassenger) {
        this.leadPassenger = leadPassenger;
    }

    public Object getFlightInfoId() {
        return flightInfoId;
    }

    public void setFlightInfoId(Object flightInfoId) {
        this.flightInfoId = flightInfoId;
    }

    public Object getFlightInfo() {
        return flightInfo;
    }

    public void setFlightInfo(Object flightInfo) {
        this.flightInfo = flightInfo;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public DriverFlagDown getDriver() {
        return driver;
    }

    public void setDriver(DriverFlagDown driver) {
        this.driver = driver;
    }

    public Object getDriverAck() {
        return driverAck;
    }

    public void setDriverAck(Object driverAck) {
        this.driverAck = driverAck;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public VehicleFlagDown getVehicle() {
        return vehicle;
    }

    public void setVehicle(VehicleFlagDown vehicle) {
        this.vehicle = vehicle;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returned as Object. If the payload carried a JSON string it is a String, otherwise whatever
     * Gson produced for that value.
     */
    public Object getEncodedRoute() {
        return encodedRoute;
    }

    public void setEncodedRoute(Object encodedRoute) {
        this.encodedRoute = encodedRoute;
    }

    public Double getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(Double estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public Object getDriverNotes() {
        return driverNotes;
    }

    public void setDriverNotes(Object driverNotes) {
        this.driverNotes = driverNotes;
    }

    public Object getActualCost() {
        return actualCost;
    }

    public void setActualCost(Object actualCost) {
        this.actualCost = actualCost;
    }

    public Object getDriverCommission() {
        return driverCommission;
    }

    public void setDriverCommission(Object driverCommission) {
        this.driverCommission = driverCommission;
    }

    public Integer getNextStop() {
        return nextStop;
    }

    public void setNextStop(Integer nextStop) {
        this.nextStop = nextStop;
    }

    public Object getJobClearDateTime() {
        return jobClearDateTime;
    }

    public void setJobClearDateTime(Object jobClearDateTime) {
        this.jobClearDateTime = jobClearDateTime;
    }

    public Object getManualCommission() {
        return manualCommission;
    }

    public void setManualCommission(Object manualCommission) {
        this.manualCommission = manualCommission;
    }

    public Object getJourneyCommission() {
        return journeyCommission;
    }

    public void setJourneyCommission(Object journeyCommission) {
        this.journeyCommission = journeyCommission;
    }

    public Object getInvoiceCost() {
        return invoiceCost;
    }

    public void setInvoiceCost(Object invoiceCost) {
        this.invoiceCost = invoiceCost;
    }

    public Object getCoupon() {
        return coupon;
    }

    public void setCoupon(Object coupon) {
        this.coupon = coupon;
    }

    /**
     * Can return null, so a condition such as if (getFlagDown()) throws NullPointerException when
     * the key was missing. Boolean.TRUE.equals(getFlagDown()) avoids that.
     */
    public Boolean getFlagDown() {
        return flagDown;
    }

    public void setFlagDown(Boolean flagDown) {
        this.flagDown = flagDown;
    }

}
