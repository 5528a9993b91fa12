package com.dalritra.devicemgt.model;

/**
 * Factory and comparison helpers for storage classes, plus the default implementations. Capacities
 * are compared after rounding to whole MiB.
 */
public class DefaultStorageClasses
{
    public final static String MIXED_CAPACITY_TYPE_STRING = "<capacity-mixed>";

    public final static String MIXED_SPEED_TYPE_STRING = "<speed-mixed>";

    public final static long   SIZE_MiB                   = 1024L * 1024L;

    public final static long   SIZE_GiB                   = 1024L * 1024L
                                                                  * 1024L;

    /***
     * Round specified bytes so it is a multiple of 1024^2
     * 
     * @param bytes
     * @return
     */
    public static long roundMiB(long bytes)
    {
        // Halves round up: 1,572,864 bytes (1.5 MiB) gives 2,097,152, and 524,287 bytes gives 0.
        return SIZE_MiB * Math.round(bytes / (double) SIZE_MiB);
    }

    /**
     * type must be non-null because its media type is read. Only ssd media gives an SSD class;
     * hdd, all, unknown and a null media type all give a disk class. driveSpeed is dropped for
     * SSDs.
     */
    public static StorageClass createDefaultStorageClass(
            DriveType type, RaidLevel raid, int driveCount, Long capacity,
            String firmware, Integer driveSpeed)
    {
        if (DriveMediaType.ssd.equals(type.getMediaType()))
        {
            return new DefaultSsdStorageClass(type, raid, driveCount, capacity,
                    firmware);
        }
        else
        {
            return new DefaultDiskStorageClass(type, raid, driveCount,
                    capacity, firmware, driveSpeed);
        }

    }

    /***
     * Compare a pair of objects that may contain a null value
     */
    protected static <T>  int compareToWithNull(Comparable<T> a, T b)
    {
        // Nulls sort before any non-null value, and two nulls are equal.
        if (null == a)
        { // A is null
            if (null == b)
                return 0; // A's null, B's null, They're equal
            else
                return -1; // A's null, B ain't, A is less
        }
        else
        { // A ain't null
            if (null == b)
                return 1; // A's not null, B is, B is less
            else
                return a.compareTo(b); // Both not null, do a compareTo
        }
    }

    /***
     * Compare a pair of objects that may contain a null value, once converted to MiB units.
     */
    protected static int compareToWithNullRoundToMiB(Long aBytes, Long bBytes)
    {
        if (null == aBytes)
        { // A is null
            if (null == bBytes)
                return 0; // A's null, B's null, They're equal
            else
                return -1; // A's null, B ain't, A is less
        }
        else
        { // A ain't null
            if (null == bBytes)
                return 1; // A's not null, B is, B is less
            else
            {
                // Both not null, do the compareTo

                // Convert bytes to MiB
                Long aMb = (Long) Math.round(aBytes / 1048576.0);
                Long bMB = (Long) Math.round(bBytes / 1048576.0);

                // Both values are rounded to whole MiB first, so 1,048,575 and 1,048,576 bytes
                // both become 1 and compare equal.
                return aMb.compareTo(bMB);
            }
        }
    }

    /***
     * Check equality of a pair of objects that may contain a null value
     */
    protected static <T>  boolean equalsWithNull(T a, T b)
    {
        if (null == a)
            return (null == b);
        else
            return a.equals(b);
    }

    /***
     * Check equality of a pair of objects that may contain a null value, once converted to MiB units. 
     */
    protected static boolean equalsWithNullRoundToMiB(Long aBytes, Long bBytes)
    {
        if (null == aBytes)
            return (null == bBytes);
        else if (null == bBytes)
            return false;
        else
        {
            // Convert bytes to MiB
            Long aMb = (Long) Math.round(aBytes / 1048576.0);
            Long bMB = (Long) Math.round(bBytes / 1048576.0);

            // Uses the same rounding as compareToWithNullRoundToMiB, so equals and compareTo agree
            // on capacity.
            return aMb.equals(bMB);
        }
    }

    /**
     * Identity is drive type, RAID level, drive count and capacity in MiB. Firmware is stored but
     * takes no part in equals, compareTo, toString or hashCode.
     */
    public static abstract class AbstractDefaultStorageClass implements
            FirmwareStorageClass, CapacityStorageClass
    {
        private static final long serialVersionUID = -2303220023656309400L;

        private DriveType       driveType;

        private RaidLevel       raidLevel;

        private int             driveCount;

        private Long            capacity;

        private String          firmware;

        /**
         * Filled on the first hashCode call. This works because no method here changes the fields
         * after construction.
         */
        private Integer         cachedHash;

        public AbstractDefaultStorageClass(DriveType driveType,
                RaidLevel raidLevel, int driveCount, Long capacity,
                String firmware)
        {
            this.driveType = driveType;
            this.raidLevel = raidLevel;
            this.driveCount = driveCount;
            this.capacity = capacity;
            this.firmware = firmware;

            // Type and RAID level are required because compareTo, equals and toString dereference
            // them. Capacity and firmware may be null.
            if (null == this.driveType || null == this.raidLevel)
                throw new NullPointerException();
        }

        @Override
        public int compareTo(StorageClass other)
        {
            // Any other StorageClass implementation ranks after this one.
            if (!(other instanceof AbstractDefaultStorageClass))
                return -1;

            // A non-disk class ranks after every disk class, matching DefaultDiskStorageClass.
            if (other instanceof DefaultDiskStorageClass
                    && !(this instanceof DefaultDiskStorageClass))
                return 1;

            AbstractDefaultStorageClass sc = (AbstractDefaultStorageClass) other;
            // Keys in order: drive type, RAID level, drive count, then capacity in MiB with null
            // first.
            int result;

            // Compare drive type
            if (0 != (result = this.getDriveType().compareTo(
                    sc.getDriveType())))
                return result;

            // Compare raid level
            if (0 != (result = this.getRaidLevel().compareTo(
                    sc.getRaidLevel())))
                return result;

            // Compare drive count
            if (0 != (result = this.getDriveCount() - sc.getDriveCount()))
                return result;

            // Compare cap
            if (0 != (result = compareToWithNullRoundToMiB(
                    this.getDriveCapacity(), sc.getDriveCapacity())))
                return result;

            // result is 0 here.
            return result;
        }

        @Override
        public boolean equals(Object arg)
        {
            if (arg instanceof AbstractDefaultStorageClass)
            {
                AbstractDefaultStorageClass other = (AbstractDefaultStorageClass) arg;

                return this.getDriveType().equals(other.getDriveType())
                        && this.getRaidLevel().equals(other.getRaidLevel())
                        && this.getDriveCount() == other.getDriveCount()
                        && equalsWithNullRoundToMiB(this.getDriveCapacity(),
                                other.getDriveCapacity());
            }
            else
                return false;
        }

        @Override
        public Long getDriveCapacity()
        {
            return capacity;
        }

        @Override
        public int getDriveCount()
        {
            return driveCount;
        }

        @Override
        public String getDriveFirmware()
        {
            return firmware;
        }

        @Override
        public DriveType getDriveType()
        {
            return driveType;
        }

        @Override
        public RaidLevel getRaidLevel()
        {
            return raidLevel;
        }

        @Override
        public int hashCode()
        {
            // Derived from toString, so classes with the same name string share a hash.
            if (null == cachedHash)
            {
                cachedHash = toString().hashCode();
            }
            return cachedHash;
        }

        @Override
        public String toString()
        {
            // Spaces in the RAID name become underscores. Parts are joined by "-", as in
            // <raid>-4_disks-<interface>-<capacity>-<speed>-<media>.
            String raidString = this.getRaidLevel().toString().replace(' ',
                    '_');
            String disksString = Integer.toString(this.getDriveCount());
            String ifaceString = this.getDriveType().getInterfaceType()
                    .toString();
            String capString = getDriveCapacityString();
            String speedString = getDiskSpeedString();
            String typeString = getDriveMediaType().toString();

            StringBuilder sb = new StringBuilder().append(raidString)
                    .append("-").append(disksString).append("_disks")
                    .append("-").append(ifaceString).append("-")
                    .append(capString).append("-").append(speedString)
                    .append("-").append(typeString);
            return sb.toString();
        }

        /**
         * bytes must be non-null; callers go through getDriveCapacityString. Above 1000 GiB the
         * unit becomes TB, so 1010 GiB gives "0.98_TB". The regex cuts to two decimals rather than
         * rounding: 1234.5678 GiB gives "1.20_TB". "500.0" has only one decimal, so it stays
         * "500.0_GB".
         */
        private String toGB(Long bytes)
        {
            float gb = 0f;
            String units = "_GB";
            gb = (float) bytes / SIZE_GiB;
            if (gb > 1000)
            {
                gb = gb / 1024;
                units = "_TB";
            }
            return Float.toString(gb).replaceFirst("(\\d+\\.\\d\\d).*", "$1") + units;
        }

        public abstract DriveMediaType getDriveMediaType();

        protected abstract String getDiskSpeedString();

        protected String getDriveCapacityString()
        {
            // A null capacity is shown as the mixed-capacity marker.
            return (getDriveCapacity() == null) ? MIXED_CAPACITY_TYPE_STRING
                    : toGB(getDriveCapacity());
        }
    }

    /***
     * Default implementation of a disk storage class.
     */
    public static class DefaultDiskStorageClass extends
            AbstractDefaultStorageClass implements DiskStorageClass
    {

        private static final long serialVersionUID = -2940723107855935827L;

        private Integer           driveSpeed;

        public DefaultDiskStorageClass(DriveType driveType,
                RaidLevel raidLevel, int driveCount, Long capacity,
                String firmware, Integer driveSpeed)
        {
            super(driveType, raidLevel, driveCount, capacity, firmware);
            this.driveSpeed = driveSpeed;
        }

        /***********************************************************************
         * Method: compareTo Descr: Compare this object with another of the same 
         * type
         **********************************************************************/
        @Override
        public int compareTo(StorageClass other)
        {
            // A disk class ranks before every non-disk class, SSD classes included. When the
            // parent keys are equal, drive speed decides, with null first.
            if (!(other instanceof DefaultDiskStorageClass))
                return -1;

            int parentResult = super.compareTo(other);

            if (0 != parentResult)
                // Can stop here, we're not equal from a superclass sense
                return parentResult;

            // If we're equal from a superclass sense, then compare Drive
            // Speed now
            return compareToWithNull(this.getDriveSpeed(),
                    ((DefaultDiskStorageClass) other).getDriveSpeed());
        }

        /***********************************************************************
         * Method: equals Descr: Compare this object with another of the same
         * type
         **********************************************************************/
        @Override
        public boolean equals(Object arg)
        {
            // Check superclass equality first
            if (!super.equals(arg))
                return false;

            // Speed only matters between two disk classes, so a disk class never equals an SSD
            // class.
            if (arg instanceof DefaultDiskStorageClass)
            {
                DefaultDiskStorageClass sc = (DefaultDiskStorageClass) arg;

                // And since we're of the correct type, check the drive speed

                return equalsWithNull(this.getDriveSpeed(),
                        sc.getDriveSpeed());
            }
            else
                // We are not of the same type
                return false;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            // Speed already appears in the toString-based parent hash and is mixed in again here.
            int result = super.hashCode();
            result = prime * result
                    + ((driveSpeed == null) ? 0 : driveSpeed.hashCode());
            return result;
        }

        @Override
        public DriveMediaType getDriveMediaType()
        {
            return DriveMediaType.hdd;
        }

        @Override
        public Integer getDriveSpeed()
        {
            return driveSpeed;
        }

        @Override
        protected String getDiskSpeedString()
        {
            // A null speed is shown as the mixed-speed marker.
            return (getDriveSpeed() != null) ? getDriveSpeed().toString()
                    : MIXED_SPEED_TYPE_STRING;
        }

    }

    /***
     * Default implementation of an SSD storage class.
     */
    public static class DefaultSsdStorageClass extends
            AbstractDefaultStorageClass implements SsdStorageClass
    {
        private static final long serialVersionUID = -2603954701415811028L;

        public DefaultSsdStorageClass(DriveType driveType,
                RaidLevel raidLevel, int driveCount, Long capacity,
                String firmware)
        {
            super(driveType, raidLevel, driveCount, capacity, firmware);
        }

        @Override
        public DriveMediaType getDriveMediaType()
        {
            return DriveMediaType.ssd;
        }

        @Override
        protected String getDiskSpeedString()
        {
            // SSDs carry no speed, so their name always has "0" in the speed field.
            return "0";
        }
    }

}
