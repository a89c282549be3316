/*
 * Failure kinds BackupClient reports: no reachable network, network access refused, and everything
 * else.
 */
package network;

public enum TransferError
{
  NO_NETWORK,
  NETWORK_ACCESS_DENIED,
  FAILED
}
