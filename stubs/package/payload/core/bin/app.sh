#!/bin/sh
# Placeholder program of the application.
echo "The application (placeholder) was started with: $*"
