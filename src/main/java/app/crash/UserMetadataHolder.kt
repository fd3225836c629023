/*
 * Holds a Crashlytics UserMetadata instance in a private, read-only property.
 */
package app.crash

import com.google.firebase.crashlytics.internal.metadata.UserMetadata

class UserMetadataHolder(private val userMetadata: UserMetadata)
