package cheng.person.appsetting.data

interface DataParameter {

    /**
     * The constant order matches drawer indices 0 to 4 used by getDrawerItemName.
     */
    enum class ContentFragment {
        /**
         * All Normal Mobile App Position
         */
        TYPE_CONTENT_ALL,

        /**
         * User Installed App Position
         */
        TYPE_CONTENT_DOWNLOAD,

        /**
         * System App Position
         */
        TYPE_CONTENT_SYSTEM,

        /**
         * Moved to trash app
         */
        TYPE_CONTENT_HIDED,

        TYPE_CONTENT_LAUNCH_BY_DEFAULT
    }
}
