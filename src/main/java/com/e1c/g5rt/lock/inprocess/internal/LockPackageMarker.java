/*
 * Marker that applies the package's non-null parameters default.
 */
package com.e1c.g5rt.lock.inprocess.internal;

import com.e1c.annotations.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
interface LockPackageMarker {}
