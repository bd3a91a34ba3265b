/*
 * Marker interface that adds no members to those inherited from Service2.
 */
package app.api;

import service.Service2;

public interface ApiService extends Service2 {
}
