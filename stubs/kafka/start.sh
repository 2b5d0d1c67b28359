#!/usr/bin/env bash
# 在前台运行本机的真实Kafka broker（localhost:9092，数据在target/kafka-data），配置见server.properties。
# 同时写出测试classpath到target/classpath.txt，示例和控制台消费者也用它。
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=$(cat target/classpath.txt)
LOG=-Dlogback.configurationFile=stubs/kafka/logback.xml
if [ ! -f target/kafka-data/meta.properties ]; then
    java $LOG -cp "$CP" kafka.tools.StorageTool format -c stubs/kafka/server.properties \
        -t "$(java $LOG -cp "$CP" kafka.tools.StorageTool random-uuid)"
fi
exec java $LOG -cp "$CP" kafka.Kafka stubs/kafka/server.properties
