#!/usr/bin/env bash
# Builds the plug-in, then starts a one-node Kafka broker, the stand-in exchange (stubs/) and
# Kafka Connect standalone with the connector for drop (the default) or ouch.
#   ./start.sh [drop|ouch]        Ctrl-C stops all that it started.
set -euo pipefail
cd "$(dirname "$0")"
protocol=${1:-drop}
case $protocol in
  drop) data=stubs/drop-trades.txt ;;
  ouch) data=stubs/ouch-orders.txt ;;
  *) echo "usage: $0 [drop|ouch]" >&2; exit 2 ;;
esac

mvn -B -q package -DskipTests
mvn -B -q -Pconnect dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/connect-libs
mkdir -p target/plugins
cp target/soupbintcp-source-connector-1.0.jar target/plugins/
kafka() { java -cp 'target/connect-libs/*' -Dlog4j2.configurationFile=config/log4j2.properties "$@"; }

pids=()
trap 'kill "${pids[@]}" 2>/dev/null; wait' EXIT
[ -f target/kraft-logs/meta.properties ] ||
  kafka kafka.tools.StorageTool format -t "$(kafka kafka.tools.StorageTool random-uuid)" -c config/broker.properties
kafka kafka.Kafka config/broker.properties > target/broker.log 2>&1 & pids+=($!)
until (exec 3<>/dev/tcp/localhost/9092) 2>/dev/null; do sleep 1; done
java stubs/ExchangeStandIn.java 26400 TEST01 secret "$protocol" "$data" & pids+=($!)
kafka org.apache.kafka.connect.cli.ConnectStandalone config/connect-standalone.properties "config/soupbintcp-$protocol.properties"
