/*
 * Supplies the device information that ElretiaClient turns into each event's DeviceReq.
 */
package domain

interface MarketapRepository {
    fun getDeviceInfo(): DeviceInfo
}
