/*
 * Models one booking for the driver app. Fields with @SerializedName map to JSON keys of those
 * names; the rest are set locally. The object travels between Android components as a Parcelable,
 * and pax is exposed to data binding through BaseObservable. The read helpers turn raw fields into
 * display values: pickup, via and drop-off stops located by stopOrder in bookingStops, dates
 * parsed from bookedDateTime, money rounded to two decimals, and bidding prompts driven by
 * IsAuctionBooking, AsDirected and Amount. Many helpers catch any exception, pass it to
 * ApplicationClass.handleException and return a fallback such as "", "-" or null.
 */
package com.fenrolix.cab9.driversapp.models;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Comparable orders bookings by booked time. UpcomingAdapterItem is answered by isSection at the
 * end of the class, which returns false for every booking.
 */
public class Booking extends BaseObservable implements Parcelable, UpcomingAdapterItem, Comparable<Booking> {
    /**
     * Android uses this static field to rebuild bookings from a Parcel. createFromParcel delegates
     * to the Parcel constructor, which must read fields in exactly the order that writeToParcel
     * writes them.
     */
    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
    /**
     * Stops are matched by their stopOrder: 1 is the pickup, and the stop whose stopOrder equals
     * the list size is the drop off. The copy constructor, however, assigns titles by list
     * position, so the two views agree only when the list is sorted by stopOrder.
     */
    @Expose
    @SerializedName("BookingStops")
    public List<BookingStop> bookingStops;
    /**
     * Holds the stopOrder of the stop the driver is heading to, as read by getNextStop and
     * getNextStopTitle. The lowercase nextStop further down is a separate field that is only
     * copied, parcelled and printed.
     */
    public Integer NextStop;
    /**
     * When true, the copy constructor may add a placeholder drop off and getLastStop reports
     * "AsDirected". Null counts as false in those places. getBookingTypeText and isBiddable unbox
     * it, so it must be non-null before they are called.
     */
    public Boolean AsDirected;
    @Expose
    @SerializedName("JourneyCommission")
    public Double journeyCommission;
    @Expose
    @SerializedName("WaitingTime")
    public Double waitingTime;
    @Expose
    @SerializedName("WaitingCommission")
    public Double waitingCommission;
    /**
     * Assigned journey plus waiting commission only by the copy constructor. getTotalCommission
     * recomputes from the commission fields instead of reading this value, and the Parcel
     * constructor resets it to 0.0.
     */
    public Double totalCommission = 0.0;
    @Expose
    @SerializedName("EstimatedDistance")
    public Double estimatedDistance;
    @Expose
    @SerializedName("EstimatedDuration")
    public Double estimatedDuration;
    @Expose
    @SerializedName(value = "FlightInfoId")
    public String flightInfoId;
    @Expose
    @SerializedName(value = "DriverNotes")
    public String driverNotes;
    @Expose
    @SerializedName("LocalId")
    public String localId;
    @Expose
    @SerializedName("BookingStatus")
    public String bookingStatus;
    @Expose
    @SerializedName("BookedDateTime")
    public String bookedDateTime;
    @Expose
    @SerializedName("Id")
    public String id;
    @Expose
    @SerializedName("DriverId")
    public String driverId;
    @Expose
    @SerializedName("LeadPassenger")
    public LeadPassenger leadPassenger;
    @Expose
    @SerializedName("PassengerNotificationPhone")
    public String passengerNotificationPhone;
    @Expose
    @SerializedName("Pax")
    @Bindable
    public Integer pax;
    @Expose
    @SerializedName("ImageUrl")
    public String imageUrl;
    @Expose
    @SerializedName("StopOrder")
    public Integer stopOrder;
    @Expose
    @SerializedName("FlightInfo")
    public FlightInfo flightInfo;
    @Expose
    @SerializedName("EncodedRoute")
    public String encodedRoute;
    @Expose
    @SerializedName("Client")
    public Client client;
    @Expose
    @SerializedName("VehicleType")
    public VehicleType vehicleType;
    @Expose
    @SerializedName("PaymentMethod")
    public String paymentMethod;
    @Expose
    @SerializedName("InvoiceCost")
    public Double invoiceCost;

    public Double getInvoiceCost() {
        return invoiceCost;
    }

    public void setInvoiceCost(Double invoiceCost) {
        this.invoiceCost = invoiceCost;
    }

    /**
     * Adds journey and waiting commission, counting a null as 0, then rounds to two places
     * half-up. Example: 3.125 + 1.0 = 4.125, which is exact in binary, so the result is 4.13. new
     * BigDecimal(double) keeps the full binary value, so 0.1 + 0.2 gives 0.30000000000000004
     * before rounding to 0.30. Any exception yields 0.
     */
    public BigDecimal getTotalCommission(){
        try {
            Double journey = (getJourneyCommission()!=null?getJourneyCommission():0.0);
            Double waiting = (getWaitingCommission()!=null?getWaitingCommission():0.0);
            return new BigDecimal(journey+waiting).setScale(2, RoundingMode.HALF_UP);
        }catch (Exception ex){ApplicationClass.handleException(ex);}
        return new BigDecimal(0);
    }


    /**
     * Joins first name and surname with a single space. Returns "-" when there is no lead
     * passenger, or when reading the names throws.
     */
    public String getPassengerName(){
        try {
            if (leadPassenger!=null)
                return leadPassenger.getFirstname() + " " + leadPassenger.getSurname();
        }catch (Exception ex){ApplicationClass.handleException(ex);}
        return "-";
    }

    @Expose
    @SerializedName(value = "ActualCost")
    public Double actualCost;
    public Boolean isNow;
    @Expose
    @SerializedName("ManualCommission")
    public Double manualCommission;
    /**
     * Unboxed by isBiddable and getBookingTypeText, so it must be non-null before either is
     * called. isBiddable can also overwrite it.
     */
    public Boolean IsAuctionBooking;
    /**
     * The bidding amount. getBiddingAmount returns the text "null" and getIntegerBiddingAmount
     * returns "1" while it is missing, and getBookingTypeText asks the driver to wait.
     */
    public Double Amount;
    public String VehicleTypeName;
    public String FlightNumber;
    @Expose
    @SerializedName("Origin")
    public String FlightOrigin;
    /**
     * These defaults hold only for bookings built by field initialisers. The copy constructor sets
     * the id and name to null when the source has no lead passenger.
     */
    public String LeadPassengerId = "";
    public String LeadPassengerName = "";
    public Boolean FlagDown = false;
    public String clientId;
    public String tenantId;
    public String clientName;
    public String vehicleTypeId;
    public Integer bax;
    public Driver driver;
    public String vehicleId;
    public String vehicleTypeName;
    public Vehicle vehicle;
    public Double  driverCommission;
    public Integer nextStop;
    public String jobClearDateTime;
    /**
     * Both capitalisations exist side by side. The copy constructor turns a null JobClearDateTime
     * into "" and also copies the source's JobClearDateTime into jobClearDateTime, which
     * getJobClearDateTime returns.
     */
    public String JobClearDateTime;
    public String coupon;
    @Expose
    @SerializedName("DriverAck")
    @Nullable
    public Boolean DriverAck;
    /**
     * Copy constructor. Also titles the stops of the given booking
     * (Pickup, Via, Drop Off) and adds an "As Directed" drop off stop when needed.
     */
    public Booking(Booking booking) {
        // bookingStops of the source must be non-null and non-empty. Otherwise get(0) throws, the
        // exception goes to handleException, and every field assigned after that point keeps its
        // default.
        try {
            // Null commissions and estimates become 0.0 here. This lets the totalCommission sum
            // below add journeyCommission and waitingCommission without unboxing a null.
            this.journeyCommission = (booking.journeyCommission == null ? 0.00 : booking.journeyCommission);
            this.waitingTime = booking.waitingTime;
            this.waitingCommission = (booking.waitingCommission == null ? 0.00 : booking.waitingCommission);
            this.estimatedDistance = (booking.estimatedDistance == null ? 0.00 : booking.estimatedDistance);
            this.NextStop = (booking.NextStop == null ? 0 : booking.NextStop);
            this.estimatedDuration = (booking.estimatedDuration == null ? 0.00 : booking.estimatedDuration);
            this.flightInfoId = booking.flightInfoId;
            this.driverNotes = booking.driverNotes;
            this.DriverAck=booking.DriverAck;
            this.localId = booking.localId;
            this.encodedRoute = booking.encodedRoute;
            this.bookingStatus = booking.bookingStatus;
            this.bookedDateTime = booking.bookedDateTime;
            this.AsDirected = booking.AsDirected;
            this.id = booking.id;
            this.driverId = booking.driverId;
            this.passengerNotificationPhone = booking.passengerNotificationPhone;
            this.leadPassenger = booking.leadPassenger;
            this.imageUrl = booking.imageUrl;
            this.pax = booking.pax;
            this.JobClearDateTime =(booking.JobClearDateTime == null ? "" : booking.JobClearDateTime);
            this.flightInfo = booking.flightInfo;
            this.client = booking.client;
            this.vehicleType = booking.vehicleType;
            this.manualCommission = (booking.manualCommission == null ? 0.00 : booking.manualCommission);
            this.paymentMethod = booking.paymentMethod;
            this.invoiceCost = booking.invoiceCost;
            this.actualCost = (booking.actualCost==null?0.0:booking.actualCost);
            // Titles are written onto the source booking's own stop objects, which the copy then
            // shares.
            booking.bookingStops.get(0).title = "Pickup";
            // An as-directed booking with only its pickup gets an extra "Drop Off" stop with
            // stopOrder 2, appended to the source list. Once appended, a later copy of the same
            // source, or a copy of a copy, finds two stops and appends no more.
            if (booking.AsDirected != null && booking.AsDirected && booking.bookingStops.size() == 1) {
                BookingStop bs=new BookingStop();
                bs.stopSummary="As Directed";
                bs.stopOrder=2;
                bs.title="Drop Off";
                bs.bookingId=booking.id;
                booking.bookingStops.add(bs);
            } else if (booking.bookingStops.size() > 2) {
                for (int i = 1; i < booking.bookingStops.size() - 1; i++) {
                    booking.bookingStops.get(i).title = "Via";
                    booking.bookingStops.get(i).bookingId = booking.id;
                }
                booking.bookingStops.get(booking.bookingStops.size() - 1).title = "Drop Off";
            } else {
                booking.bookingStops.get(booking.bookingStops.size()-1).title = "Drop Off";
            }
            // The list reference is shared, not copied, so adding or retitling stops through
            // either booking shows in both.
            this.bookingStops = booking.bookingStops;
            this.totalCommission = this.journeyCommission+this.waitingCommission;
            this.Amount = booking.Amount;
            this.VehicleTypeName = booking.VehicleTypeName;
            this.FlightNumber = booking.FlightNumber;
            this.FlightOrigin = booking.FlightOrigin;
            // A missing leadPassenger or client leaves its id and name null.
            this.LeadPassengerId = booking.leadPassenger == null ? null : booking.leadPassenger.id;
            this.LeadPassengerName = booking.leadPassenger == null ? null : booking.leadPassenger.firstname;
            this.FlagDown = booking.FlagDown;
            this.clientId = booking.client == null ? null : booking.client.id;
            this.tenantId = booking.tenantId;
            this.clientName = booking.client == null ? null : booking.client.name;
            this.vehicleTypeId = booking.vehicleTypeId;
            this.bax = booking.bax;
            this.driver = booking.driver;
            this.vehicleId = booking.vehicleId;
            this.vehicleTypeName = booking.VehicleTypeName;
            this.vehicle = booking.vehicle;
            this.driverCommission = booking.driverCommission;
            this.nextStop = booking.nextStop;
            this.jobClearDateTime = booking.JobClearDateTime;
            this.coupon=booking.coupon;
        } catch (Exception ex) {ApplicationClass.handleException(ex);}
    }

    public Boolean getNow() {
        return isNow;
    }

    public void setNow(Boolean now) {
        isNow = now;
    }

    public Boolean getFlagDown() {
        return FlagDown;
    }

    public void setFlagDown(Boolean flagDown) {
        FlagDown = flagDown;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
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

    public Integer getBax() {
        return bax;
    }

    public void setBax(Integer bax) {
        this.bax = bax;
    }

    public String getLeadPassengerId() {
        return LeadPassengerId;
    }

    public void setLeadPassengerId(String leadPassengerId) {
        LeadPassengerId = leadPassengerId;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Double getDriverCommission() {
        return driverCommission;
    }

    public void setDriverCommission(Double driverCommission) {
        this.driverCommission = driverCommission;
    }

    /**
     * Sets NextStop, which getNextStop and getNextStopTitle read.
     */
    public void setNextStop(Integer nextStop) {
        this.NextStop = nextStop;
    }

    public String getJobClearDateTime() {
        return jobClearDateTime;
    }

    public void setJobClearDateTime(String jobClearDateTime) {
        this.jobClearDateTime = jobClearDateTime;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public String getPassengerNotificationPhone() {
        return passengerNotificationPhone;
    }

    public void setPassengerNotificationPhone(String passengerNotificationPhone) {
        this.passengerNotificationPhone = passengerNotificationPhone;
    }

    public String getEncodedRoute() {
        return encodedRoute;
    }

    /**
     * Returns "NA" for a null or empty method, so callers such as getTotalCommissionModified can
     * call string methods on the result without a null check.
     */
    public String getPaymentMethod() {
        try {
            String pm = "";
            if (paymentMethod != null && !paymentMethod.equals(""))
                pm = paymentMethod;
            else
                pm = "NA";
            return pm;
        }catch (Exception ex){ApplicationClass.handleException(ex);}
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setEncodedRoute(String encodedRoute) {
        this.encodedRoute = encodedRoute;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Fluent setter that returns this, so calls can be chained when building a booking.
     */
    public Booking withClient(Client client) {
        this.client = client;
        return this;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    /**
     * Reads the name from the vehicleType object, not from the vehicleTypeName fields. Returns "-"
     * when no vehicle type is set.
     */
    public String getVehicleTypeName() {
        if(vehicleType!=null) {
            return vehicleType.getName();
        }else{
            return "-";
        }
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Booking withVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
        return this;
    }

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }

    public void setFlightInfo(FlightInfo flightInfo) {
        this.flightInfo = flightInfo;
    }

    public Double getJourneyCommission() {
        return journeyCommission;
    }

    public void setJourneyCommission(Double journeyCommission) {
        this.journeyCommission = journeyCommission;
    }

    public Double getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(Double waitingTime) {
        this.waitingTime = waitingTime;
    }

    public Double getWaitingCommission() {
        return waitingCommission;
    }

    public void setWaitingCommission(Double waitingCommission) {
        this.waitingCommission = waitingCommission;
    }

    public Double getEstimatedDistance() {
        return estimatedDistance;
    }

    public void setEstimatedDistance(Double estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public Double getEstimatedDuration() {
        return estimatedDuration;
    }

    public void setEstimatedDuration(Double estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
    }

    /**
     * An empty id is reported as null, so callers only need to test for null.
     */
    public String getFlightInfoId() {
        if (flightInfoId != null && flightInfoId.equals("")) {
            return null;
        }
        return flightInfoId;
    }

    public void setFlightInfoId(String flightInfoId) {
        this.flightInfoId = flightInfoId;
    }

    /**
     * Besides returning null for empty notes, this getter also clears the field itself. Later
     * reads, toString and writeToParcel therefore see null instead of "".
     */
    public String getDriverNotes() {
        if (driverNotes != null && driverNotes.equals("")) {
            driverNotes = null;
        }
        return driverNotes;
    }

    public void setDriverNotes(String driverNotes) {
        this.driverNotes = driverNotes;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public LeadPassenger getLeadPassenger() {
        return leadPassenger;
    }

    public void setLeadPassenger(LeadPassenger leadPassenger) {
        this.leadPassenger = leadPassenger;
    }

    public List<BookingStop> getBookingStops() {
        return bookingStops;
    }

    public void setBookingStops(List<BookingStop> bookingStops) {
        this.bookingStops = bookingStops;
    }

    public Integer getPax() {
        return pax;
    }

    public void setPax(Integer pax) {
        this.pax = pax;
    }

    public Boolean getAsDirected() {
        return AsDirected;
    }

    public void setAsDirected(Boolean asDirected) {
        AsDirected = asDirected;
    }

    /**
     * A null value or the literal text "null" gives "". A value longer than four characters that
     * starts with "http" in any case, which covers "https", is returned unchanged. Anything else,
     * including every value of four characters or fewer, is treated as a relative path and
     * prefixed with the fixed storage base. Example: "abc.png" becomes the base followed by
     * "abc.png".
     */
    public String getImageUrl() {
        try {
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("null")) {
                if(imageUrl.length()> 4) {
                    if (imageUrl.substring(0, 4).equalsIgnoreCase("http")) {
                        return imageUrl;
                    } else {
                        return "https://storage.example/" + imageUrl;
                    }
                }else {
                    return "https://storage.example/" + imageUrl;
                }
            } else {
                return "";
            }
        }catch (Exception ex){
            ApplicationClass.handleException(ex);
        }
        return "";
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Never returns null: a missing manual commission reads as 0.00.
     */
    public Double getManualCommission() {
        if (manualCommission != null) {
            return manualCommission;
        } else {
            return 0.00;
        }
    }

    public void setManualCommission(Double manualCommission) {
        this.manualCommission = manualCommission;
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. For numbers and some strings, a
     * marker byte of 0x00 means null and 0x01 means a value follows. Three-state Booleans use 0x02
     * for null, 0x01 for true and 0x00 for false. Fields that writeToParcel never writes, such as
     * isNow, manualCommission and stopOrder, stay null, and totalCommission stays 0.0.
     */
    protected Booking(Parcel in) {
        FlagDown = false;
        totalCommission = 0.0;
        bookingStops = null;
            NextStop = (in.readByte() == 0x00) ? null : in.readInt();
            byte AsDirectedVal = in.readByte();
            AsDirected = AsDirectedVal == 0x02 ? null : AsDirectedVal != 0x00;
            journeyCommission = (in.readByte() == 0x00) ? null : in.readDouble();
            invoiceCost = (in.readByte() == 0x00) ? null : in.readDouble();
            actualCost = (in.readByte() == 0x00) ? null : in.readDouble();
            waitingTime = (in.readByte() == 0x00) ? null : in.readDouble();
            waitingCommission = (in.readByte() == 0x00) ? null : in.readDouble();
            estimatedDistance = (in.readByte() == 0x00) ? null : in.readDouble();
            estimatedDuration = (in.readByte() == 0x00) ? null : in.readDouble();
            // Parcel strings carry their own null, so these reads take no marker byte. localId and
            // encodedRoute below do have explicit markers, and writeToParcel must match that.
            JobClearDateTime = in.readString();
            flightInfoId = in.readString();
            driverNotes = in.readString();
            localId = (in.readByte() == 0x00) ? null : in.readString();
            encodedRoute = (in.readByte() == 0x00) ? null : in.readString();
            bookingStatus = in.readString();
            bookedDateTime = in.readString();
            id = in.readString();
            driverId = in.readString();
            // DriverAck is written as a two-state byte, so a null acknowledgement comes back as
            // false after a round trip.
            byte DriverAckVal = in.readByte();
            DriverAck = DriverAckVal != 0x00;
            passengerNotificationPhone = in.readString();
            // readValue reads the type tag that writeValue stored. The class loader lets the
            // nested object be rebuilt from that tag.
            leadPassenger = (LeadPassenger) in.readValue(LeadPassenger.class.getClassLoader());
            // A leading 0x01 means a stop list follows. Any other byte leaves bookingStops null.
            if (in.readByte() == 0x01) {
                bookingStops = new ArrayList<BookingStop>();
                in.readList(bookingStops, BookingStop.class.getClassLoader());
            } else {
                bookingStops = null;
            }
            imageUrl = in.readString();
            pax = (in.readByte() == 0x00) ? null : in.readInt();
            flightInfo = (FlightInfo) in.readValue(FlightInfo.class.getClassLoader());
            client = (Client) in.readValue(Client.class.getClassLoader());
            vehicleType = (VehicleType) in.readValue(VehicleType.class.getClassLoader());
            paymentMethod = in.readString();
            byte IsAuctionBookingVal = in.readByte();
            IsAuctionBooking = IsAuctionBookingVal == 0x02 ? null : IsAuctionBookingVal != 0x00;
            Amount = (in.readByte() == 0x00) ? null : in.readDouble();
            VehicleTypeName = in.readString();
            FlightNumber = in.readString();
            FlightOrigin = in.readString();
            LeadPassengerId = in.readString();
            LeadPassengerName = in.readString();
            byte FlagDownVal = in.readByte();
            FlagDown = FlagDownVal == 0x02 ? null : FlagDownVal != 0x00;
            clientId = in.readString();
            tenantId = in.readString();
            clientName = in.readString();
            vehicleTypeId = in.readString();
            bax = (in.readByte() == 0x00) ? null : in.readInt();
            driver = (Driver) in.readValue(Driver.class.getClassLoader());
            vehicleId = in.readString();
            vehicleTypeName = in.readString();
            vehicle = (Vehicle) in.readValue(Vehicle.class.getClassLoader());
            driverCommission = (in.readByte() == 0x00) ? null : in.readDouble();
            nextStop = (in.readByte() == 0x00) ? null : in.readInt();
            jobClearDateTime = in.readString();
            coupon = in.readString();
    }

    /**
     * Any field added here must be written at the same position as its read in the Parcel
     * constructor, with the same marker convention. A single byte out of step shifts every later
     * read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (NextStop == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(NextStop);
        }
        if (AsDirected == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (AsDirected ? 0x01 : 0x00));
        }
        if (journeyCommission == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(journeyCommission);
        }
        if (invoiceCost == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(invoiceCost);
        }
        if (actualCost == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(actualCost);
        }
        if (waitingTime == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(waitingTime);
        }
        if (waitingCommission == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(waitingCommission);
        }
        if (estimatedDistance == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(estimatedDistance);
        }
        if (estimatedDuration == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(estimatedDuration);
        }
        dest.writeString(JobClearDateTime);
        dest.writeString(flightInfoId);
        dest.writeString(driverNotes);
        if (localId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeString(localId);
        }
        if (encodedRoute == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeString(encodedRoute);
        }
        dest.writeString(bookingStatus);
        dest.writeString(bookedDateTime);
        dest.writeString(id);
        dest.writeString(driverId);
        // Only true is written as 0x01. Both null and false are written as 0x00.
        dest.writeByte((byte) (DriverAck != null && DriverAck ? 0x01 : 0x00));
        dest.writeString(passengerNotificationPhone);
        dest.writeValue(leadPassenger);
        if (bookingStops == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList stores each stop with writeValue, so BookingStop must be a type that
            // Parcel can write.
            dest.writeList(bookingStops);
        }
        dest.writeString(imageUrl);
        if (pax == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(pax);
        }
        dest.writeValue(flightInfo);
        dest.writeValue(client);
        dest.writeValue(vehicleType);
        dest.writeString(paymentMethod);
        if (IsAuctionBooking == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (IsAuctionBooking ? 0x01 : 0x00));
        }
        if (Amount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(Amount);
        }
        dest.writeString(VehicleTypeName);
        dest.writeString(FlightNumber);
        dest.writeString(FlightOrigin);
        dest.writeString(LeadPassengerId);
        dest.writeString(LeadPassengerName);
        if (FlagDown == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (FlagDown ? 0x01 : 0x00));
        }
        dest.writeString(clientId);
        dest.writeString(tenantId);
        dest.writeString(clientName);
        dest.writeString(vehicleTypeId);
        if (bax == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(bax);
        }
        dest.writeValue(driver);
        dest.writeString(vehicleId);
        dest.writeString(vehicleTypeName);
        dest.writeValue(vehicle);
        if (driverCommission == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(driverCommission);
        }
        if (nextStop == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(nextStop);
        }
        dest.writeString(jobClearDateTime);
        dest.writeString(coupon);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Returns the summary of the {@link BookingStop} with stopOrder 1.
     */
    public String getPickup() {
        try {
            for (int i = 0; i < bookingStops.size(); i++) {
                if (bookingStops.get(i).getStopOrder() == 1) {
                    return bookingStops.get(i).getStopSummary();
                }
            }
        } catch (Exception ex) {ApplicationClass.handleException(ex);}
        return null;
    }

    /**
     * Counts the stops between pickup and drop off as size minus two. Example: three stops give
     * "+1 Stop", five stops give "+3 Stops", and two or fewer stops give "". A null list also
     * gives "", after handleException.
     */
    public String getViaStopsText() {
        try {
            int num = bookingStops.size() - 2;
            if (num == 1) {
                return "+" + 1 + " Stop";
            }else if (num > 1){
                return "+" + num + " Stops";
            }
        }catch (Exception ex){ApplicationClass.handleException(ex);}
        return "";
    }

    /**
     * Same search as getPickup, but returns the stop object. Returns null when no stop has
     * stopOrder 1 or the list is null.
     */
    public BookingStop getPickupStop() {
        try {
            for (int i = 0; i < bookingStops.size(); i++) {
                if (bookingStops.get(i).getStopOrder() == 1) {
                    return bookingStops.get(i);
                }
            }
        } catch (Exception ex) {ApplicationClass.handleException(ex);}
        return null;
    }

    /**
     * The drop off is the stop whose stopOrder equals the list size. Example: with three stops it
     * is the one with stopOrder 3. An as-directed placeholder has stopOrder 2, so it matches once
     * it makes a two-stop list.
     */
    public BookingStop getDropStop() {
        try {
            for (int i = 0; i < bookingStops.size(); i++) {
                if (bookingStops.get(i).stopOrder == bookingStops.size()) {
                    return bookingStops.get(i);
                }
            }
        } catch (Exception ex) {ApplicationClass.handleException(ex);}
        return null;
    }



    /**
     * The search starts at index 1, so the first list element is never returned. A one-stop list
     * gives null.
     */
    public String getDropOff() {
        try {
            for (int i = 1; i < bookingStops.size(); i++) {
                if (bookingStops.get(i).stopOrder == bookingStops.size()) {
                    return bookingStops.get(i).getStopSummary();
                }
            }
        } catch (Exception ex) {ApplicationClass.handleException(ex);}
        return null;
    }

    /**
     * A null or 0 NextStop is stored back as 1, so this read also changes the field. When no
     * stop's order equals NextStop, the drop stop is returned. Example: NextStop 7 on three stops
     * returns the stop with stopOrder 3.
     */
    public BookingStop getNextStop() {
        try {
            if (NextStop == null || NextStop == 0) {
                NextStop = 1;
            }
            for (int i = 0; i < bookingStops.size(); i++) {
                if (NextStop.equals(bookingStops.get(i).getStopOrder())) {
                    return bookingStops.get(i);
                }
            }
        } catch (Exception ex) {ApplicationClass.handleException(ex);}
        return getDropStop();
    }

    /**
     * For the pickup case, getDateTime gives "dd/MM/yyyy HH:mm". Its first 11 characters are the
     * date and a space, so the substring leaves the time. An empty date makes substring throw, and
     * the method then returns "". In the middle case, NextStop 2 with four stops gives "Next Stop
     * (2 of 4)". NextStop equal to or above the size gives "Drop passenger at".
     */
    public String getNextStopTitle() {
        try{
            if (NextStop == null || NextStop == 0 || NextStop == 1) {
                String date = getDateTime();
                return "Pickup Passenger at " + date.substring(11, date.length());
            } else if (NextStop > 1 && NextStop < bookingStops.size()) {
                return "Next Stop (" + NextStop + " of " + bookingStops.size() + ")";
            } else {
                return "Drop passenger at";
            }
        }catch (Exception ex){ApplicationClass.handleException(ex);}
        return "";
    }


    /**
     * Returns "Unable to retrieve" when no stop's order equals the list size, or when the list is
     * null.
     */
    public String getLastStop() {
        try {
            if (AsDirected != null && AsDirected) {
                return "AsDirected";
            }
            for (int i = 0; i < bookingStops.size(); i++) {
                if (bookingStops.get(i).getStopOrder() == bookingStops.size()) {
                    return bookingStops.get(i).getStopSummary();
                }
            }
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
        return "Unable to retrieve";
    }
    /**
     * Reads from the flightInfo object, unlike getFlightNumberForBidding, which returns the
     * separate FlightNumber field.
     */
    public String getFlightNumber(){
        if(flightInfo==null)
        {
            return "";
        }else
        {
            return flightInfo.getFlightNumber();
        }
    }

    public String getFlightNumberForBidding(){
        return FlightNumber;
    }

    /**
     * Prefers invoiceCost and falls back to actualCost, rounded half-up to two places. Example:
     * 12.5 becomes "12.50". There is no catch here, so actualCost must be non-null whenever
     * invoiceCost is null.
     */
    public String getInVoiceCost(){
        if (invoiceCost==null){
            return String.valueOf(new BigDecimal(actualCost).setScale(2,RoundingMode.HALF_UP));
        }else {
            return String.valueOf(new BigDecimal(invoiceCost).setScale(2,RoundingMode.HALF_UP));
        }
    }
    public Double getActualCost(){
        return  actualCost;
    }

    public void setActualCost(Double actualCost) {
        this.actualCost = actualCost;
    }

    /**
     * The checks run in order: as-directed first, then auction, then a missing amount, then a
     * fixed-price offer. Example: a booking that is not an auction, with Amount 25.0, gives the
     * question with £25.00.
     */
    public String getBookingTypeText() {
        if (AsDirected) {
            return "Do you want to show interest?\n\nAmount for this booking will be \ncalculated at the completion of journey.\n";
        }
        if(IsAuctionBooking && !AsDirected) {
            return "Please enter an amount less than \n£" + getBiddingAmount();
        }
        if(Amount==null){
            return "Please wait to fetch amount before bidding.";
        }
        return "Do you want to show interest \nin taking this job for £" + getBiddingAmount() + "?";
    }

    /**
     * Gives the literal text "null" when Amount is missing. Otherwise rounds half-up to two
     * places, so 7.5 becomes "7.50".
     */
    public String getBiddingAmount() {
        if (Amount== null) {
            return "null";
        }
        return String.valueOf(new BigDecimal(Amount).setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * intValue truncates toward zero, so 19.99 becomes "19". A missing Amount gives "1".
     */
    public String getIntegerBiddingAmount() {
        if (Amount== null) {
            return "1";
        }
        return String.valueOf(Amount.intValue());
    }

    public String getVehicleNameForBidding() {
        return VehicleTypeName;
    }

    /**
     * Auction with no amount and as-directed: IsAuctionBooking is cleared to false, which later
     * calls and getBookingTypeText then see, and the result is false. Auction with no amount
     * otherwise: true. Any other as-directed booking: false. Auction with an amount: true.
     * Everything else: false. Both IsAuctionBooking and AsDirected are unboxed, so they must be
     * non-null.
     */
    public boolean isBiddable(){
        if(IsAuctionBooking && Amount == null && AsDirected){
            IsAuctionBooking = false;
            return false;
        }
        if (IsAuctionBooking && Amount == null) {
            IsAuctionBooking = true;
            return true;
        }
        if(AsDirected){
            return false;
        }
        if (IsAuctionBooking) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(@NonNull Booking booking) {
        // Chronological by booked time; a booking with a missing or unreadable time compares as
        // equal to any other.
        try {
            // ZonedDateTime.compareTo compares instants first, so times written with different
            // offsets still sort correctly. Strings without an offset or zone fail to parse and
            // fall into the catch.
            return ZonedDateTime.parse(bookedDateTime, DateTimeFormatter.ISO_DATE_TIME).compareTo(ZonedDateTime.parse(booking.bookedDateTime, DateTimeFormatter.ISO_DATE_TIME));
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
            return 0;
        }
    }

    /**
     * toLocalDateTime keeps the parsed value's wall-clock fields and drops its offset, so the time
     * is shown in the offset the string carries, with no conversion to the device zone. Returns ""
     * when bookedDateTime is null or lacks an offset.
     */
    public String getDateTime() {
        try {

            ZonedDateTime utcTime = ZonedDateTime.parse(bookedDateTime, DateTimeFormatter.ISO_DATE_TIME);
            LocalDateTime localTime = utcTime.toLocalDateTime();
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
            return dateTimeFormatter.format(localTime);
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
        return "";
    }


    /**
     * Same parsing as getDateTime, but formats only the day, month and year. Returns "" on
     * failure.
     */
    public String getDate() {
        try {
            ZonedDateTime utcTime = ZonedDateTime.parse(bookedDateTime, DateTimeFormatter.ISO_DATE_TIME);
            LocalDateTime localTime = utcTime.toLocalDateTime();
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            return dateTimeFormatter.format(localTime);
        } catch (Exception ex) {
            ApplicationClass.handleException(ex);
        }
        return "";
    }

    @Nullable
    public Boolean getDriverAck() {
        return DriverAck;
    }

    public void setDriverAck(@Nullable Boolean driverAck) {
        DriverAck = driverAck;
    }

    /**
     * For a cash booking, the result is manual commission minus actual cost; otherwise it is the
     * manual commission. getManualCommission substitutes 0.00 for null. Example: cash, manual 5.0
     * and actual 12.5 give -7.50. The result is rounded half-down, so 2.125 becomes 2.12. If
     * unboxing fails, for example actualCost null on a cash booking, the exception goes to
     * handleException and 0.00 is returned.
     */
    public BigDecimal getTotalCommissionModified(){
        Double totalCom=0.0,journeyComms=0.0,calculateDif =0.0,waiting=0.0;
        try {
            journeyComms = 0.0;
            calculateDif = 0.0;
            waiting = 0.0;
            String paymentType = getPaymentMethod();
            if (paymentType.equalsIgnoreCase("Cash")) {
                if (getManualCommission() != null) {
                    calculateDif = getManualCommission() - getActualCost();
                    totalCom = calculateDif;
                } else if (getManualCommission() == null) {
                    totalCom = getActualCost() - getJourneyCommission();
                }
            } else if (!paymentType.equalsIgnoreCase("cash")) {
                if (getManualCommission() != null) {
                    totalCom = getManualCommission();
                } else if (getManualCommission() == null) {
                    totalCom =  getJourneyCommission();
                }
            }
        }catch (Exception ex){ApplicationClass.handleException(ex);}
        return new BigDecimal(totalCom).setScale(2,RoundingMode.HALF_DOWN);
    }

    /**
     * Lists every field for logging. Nested objects and the stop list appear through their own
     * toString.
     */
    @Override
    public String toString() {
        return "Booking{" +
                "NextStop=" + NextStop +
                ", AsDirected=" + AsDirected +
                ", JobClearDateTime='" + JobClearDateTime + '\'' +
                ", journeyCommission=" + journeyCommission +
                ", waitingTime=" + waitingTime +
                ", DriverAck=" + DriverAck +
                ", waitingCommission=" + waitingCommission +
                ", totalCommission=" + totalCommission +
                ", estimatedDistance=" + estimatedDistance +
                ", estimatedDuration=" + estimatedDuration +
                ", flightInfoId='" + flightInfoId + '\'' +
                ", driverNotes='" + driverNotes + '\'' +
                ", localId='" + localId + '\'' +
                ", bookingStatus='" + bookingStatus + '\'' +
                ", bookedDateTime='" + bookedDateTime + '\'' +
                ", id='" + id + '\'' +
                ", driverId='" + driverId + '\'' +
                ", leadPassenger=" + leadPassenger +
                ", passengerNotificationPhone='" + passengerNotificationPhone + '\'' +
                ", bookingStops=" + bookingStops +
                ", imageUrl='" + imageUrl + '\'' +
                ", pax=" + pax +
                ", stopOrder=" + stopOrder +
                ", flightInfo=" + flightInfo +
                ", encodedRoute='" + encodedRoute + '\'' +
                ", client=" + client +
                ", vehicleType=" + vehicleType +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", invoiceCost=" + invoiceCost +
                ", actualCost=" + actualCost +
                ", isNow=" + isNow +
                ", IsAuctionBooking=" + IsAuctionBooking +
                ", Amount=" + Amount +
                ", VehicleTypeName='" + VehicleTypeName + '\'' +
                ", FlightNumber='" + FlightNumber + '\'' +
                ", FlightOrigin='" + FlightOrigin + '\'' +
                ", LeadPassengerId='" + LeadPassengerId + '\'' +
                ", LeadPassengerName='" + LeadPassengerName + '\'' +
                ", FlagDown='" + FlagDown + '\'' +
                ", clientId='" + clientId + '\'' +
                ", tenantId='" + tenantId + '\'' +
                ", clientName='" + clientName + '\'' +
                ", vehicleTypeId='" + vehicleTypeId + '\'' +
                ", bax='" + bax + '\'' +
                ", driver='" + driver + '\'' +
                ", vehicleId='" + vehicleId + '\'' +
                ", vehicleTypeName='" + vehicleTypeName + '\'' +
                ", vehicle='" + vehicle + '\'' +
                ", driverCommission='" + driverCommission + '\'' +
                ", nextStop='" + nextStop + '\'' +
                ", jobClearDateTime='" + jobClearDateTime + '\'' +
                ", coupon='" + coupon + '\'' +
                ", manualCommission=" + manualCommission +
                '}';
    }

    /**
     * A booking always reports false here.
     */
    @Override
    public boolean isSection() {
        return false;
    }
}
